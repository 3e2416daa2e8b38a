/*
 * Carries a code, a message and an EventItem list; absent values default to zero or empty, never
 * null.
 */
package com.talvalor.event.entity

data class EventResponse(
    val code: Int = 0,
    val msg: String = "",
    val data: List<EventItem> = emptyList()
)
