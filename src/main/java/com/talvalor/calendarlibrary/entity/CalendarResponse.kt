/*
 * Pairs a code and message with days; the no-argument constructor gives zero and empty values.
 */
package com.talvalor.calendarlibrary.entity

data class CalendarResponse(
    val code: Int,
    val msg: String,
    val data: List<CalendarDay>
) {
    constructor() : this(0, "", emptyList())
}
