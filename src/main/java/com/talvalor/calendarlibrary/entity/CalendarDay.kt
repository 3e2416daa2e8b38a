/*
 * Holds one day of calendar data as read from JSON by Gson, with each property tied to its JSON
 * key through @SerializedName and given a default value. The JSON "eventList" array becomes the
 * events list of CalendarEvent items. The two helper methods derive rest-day status and a display
 * label from the parsed fields only.
 */
package com.talvalor.calendarlibrary.entity

import com.google.gson.annotations.SerializedName

data class CalendarDay(
    @SerializedName("date")
    val date: String = "",
    
    @SerializedName("dateKey")
    val dateKey: String = "",
    
    @SerializedName("solarDay")
    val solarDay: Int = 0,
    
    @SerializedName("lunarDay")
    val lunarDay: String = "",
    
    @SerializedName("weekDay")
    val weekDay: Int = 0,
    
    @SerializedName("currentMonth")
    val currentMonth: Boolean = false,
    
    @SerializedName("today")
    val today: Boolean = false,
    
    @SerializedName("yearTips")
    val yearTips: String = "",
    
    @SerializedName("type")
    val type: Int = 0,
    
    @SerializedName("typeDes")
    val typeDes: String = "未知",
    
    @SerializedName("chineseZodiac")
    val chineseZodiac: String = "",
    
    @SerializedName("solarTerms")
    val solarTerms: String = "",
    
    @SerializedName("avoid")
    val avoid: String = "",
    
    @SerializedName("lunarCalendar")
    val lunarCalendar: String = "",
    
    @SerializedName("suit")
    val suit: String = "",
    
    @SerializedName("dayOfYear")
    val dayOfYear: Int = 0,
    
    @SerializedName("weekOfYear")
    val weekOfYear: Int = 0,
    
    @SerializedName("constellation")
    val constellation: String = "",
    
    @SerializedName("indexWorkDayOfMonth")
    val indexWorkDayOfMonth: Int = 0,
    
    @SerializedName("name")
    val name: String? = null,
    
    @SerializedName("enName")
    val enName: String? = null,
    
    @SerializedName("holiday")
    val holiday: Boolean? = null,
    
    @SerializedName("data")
    val data: String? = null,
    
    @SerializedName("eventList")
    val events: List<CalendarEvent> = emptyList()
) {
    /**
     * 判断是否为休息日（type 为 1、2、3 或 holiday 为 true）
     */
    fun isRestDay(): Boolean {
        // A null holiday counts as not true here, so type alone decides; for example, type 0 with
        // holiday null returns false, while type 0 with holiday true returns true.
        return type == 1 || type == 2 || type == 3 || holiday == true
    }
    
    fun getDisplayName(): String {
        // When name is null this falls back to typeDes, so a day with neither set shows the
        // typeDes default; an empty name is returned as is.
        return name ?: typeDes
    }
}
