/*
 * Gson-mapped payload that pairs a total capacity with a list of drink log entries and an optional
 * target.
 */
package com.talvalor.drink.entity

import com.google.gson.annotations.SerializedName

data class DrinkEntity(
    @SerializedName("capacityAll") val capacityAll: Int = 0,
    @SerializedName("drinkLogs") val drinkLogs: List<DrinkLog> = emptyList(),
    @SerializedName("target") val target: DrinkTarget? = null,
)
