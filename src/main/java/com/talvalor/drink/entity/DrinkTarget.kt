/*
 * Gson-mapped drinking target for a user, holding a capacity goal and a status.
 */
package com.talvalor.drink.entity

import com.google.gson.annotations.SerializedName

/**
 * Capacity defaults to 2000 whenever no capacity argument is given.
 */
data class DrinkTarget(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("userId") val userId: Int = 0,
    @SerializedName("capacity") val capacity: Int = 2000,
    @SerializedName("status") val status: Int = 0,
)
