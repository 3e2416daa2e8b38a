package com.liu.schedule.entity

/**
 * A schedule's check-in for one day (time as yyyy-MM-dd); status 1 is done. An id of 0 is a log
 * that the backend has not stored yet.
 */
data class ScheduleLog(
    val id: Int = 0,
    val scheduleId: Int = 0,
    val time: String? = null,
    val status: Int = 0
)
