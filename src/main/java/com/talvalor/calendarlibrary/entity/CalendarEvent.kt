/*
 * Describes one calendar event, with color defaulting to a fixed hex value and type defaulting to
 * HOLIDAY.
 */
package com.talvalor.calendarlibrary.entity

import android.graphics.Color

data class CalendarEvent(
    val id: Int,
    val name: String,
    val time: String,
    val status: Int,
    val color: Int = Color.parseColor("#1934ff"),
    val type: EventType = EventType.HOLIDAY
)
