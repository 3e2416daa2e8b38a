/*
 * Holds one event record as plain values; dates and times stay unparsed strings, and nothing here
 * is validated or computed.
 */
package com.talvalor.event.entity

/**
 * Missing fields default to null for strings and zero for numbers.
 */
data class EventItem(
    val createBy: String? = null,
    val createTime: String? = null,
    val updateBy: String? = null,
    val updateTime: String? = null,
    val remark: String? = null,
    val id: Int = 0,
    val userId: Int = 0,
    val eventName: String? = null,
    val time: String? = null,
    val type: Int = 0,
    val countdown: String? = null,
    val background: String? = null,
    val status: Int = 0,
    val eventIds: String? = null,
    val leapMonth: Int = 0,
    val nextTime: String? = null,
    val days: Int = 0
)
