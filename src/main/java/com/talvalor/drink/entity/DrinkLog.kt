/*
 * Gson-mapped single drink log entry, recording which user logged it, when, which type and how
 * much, plus the type's display name and icon.
 */
package com.talvalor.drink.entity

import com.google.gson.annotations.SerializedName

/**
 * The time fields stay unparsed strings, and every property has a default, so an entry can be
 * built with no arguments.
 */
data class DrinkLog(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("userId") val userId: Int = 0,
    @SerializedName("time") val time: String? = null,
    @SerializedName("type") val type: Int = 0,
    @SerializedName("capacity") val capacity: Int = 0,
    @SerializedName("status") val status: Int = 0,
    @SerializedName("typeName") val typeName: String? = null,
    @SerializedName("typeIcon") val typeIcon: String? = null,
    @SerializedName("createTime") val createTime: String? = null,
)
