/*
 * Pairs a code and message with schedule items; defaults are empty.
 */
package com.liu.schedule.entity

data class ScheduleResponse(
    val code: Int,
    val msg: String,
    val data: List<ScheduleItem>
){
    constructor() : this(
        code = 0,
        msg = "",
        data = emptyList()
    )
}
