/*
 * Gson-mapped drink type, holding a display name, category, icon, colour, status and sort value.
 */
package com.talvalor.drink.entity

import com.google.gson.annotations.SerializedName

/**
 * The string fields are nullable and the numbers default to 0, so a type can be built with no
 * arguments.
 */
data class DrinkType(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("userId") val userId: Int = 0,
    @SerializedName("name") val name: String? = null,
    @SerializedName("category") val category: String? = null,
    @SerializedName("icon") val icon: String? = null,
    @SerializedName("colour") val colour: String? = null,
    @SerializedName("status") val status: Int = 0,
    @SerializedName("sort") val sort: Int = 0,
)
