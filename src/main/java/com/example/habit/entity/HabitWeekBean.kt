/*
 * Holds one habit's weekly row as mapped by Gson, with the JSON key checkedIcon read into the icon
 * property.
 */
package com.example.habit.entity

import com.google.gson.annotations.SerializedName

/**
 * Each st field is nullable, so Gson leaves any key missing from the JSON as null rather than 0.
 */
data class HabitWeekBean(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("checkedIcon") val icon: String?,
    @SerializedName("st1") val st1: Int?,
    @SerializedName("st2") val st2: Int?,
    @SerializedName("st3") val st3: Int?,
    @SerializedName("st4") val st4: Int?,
    @SerializedName("st5") val st5: Int?,
    @SerializedName("st6") val st6: Int?,
    @SerializedName("st7") val st7: Int?
)
