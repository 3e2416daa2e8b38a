/*
 * Holds one schedule entry. Most fields may be null, while name, startTime, color and status
 * always have values, and two secondary constructors fill in the rest with fixed defaults.
 */
package com.liu.schedule.entity

/**
 * isCompleted is set from status == 1 only when it is not passed in. It is stored, not recomputed,
 * so copy(status = 1) on an entry with status 0 keeps isCompleted false.
 */
data class ScheduleItem(
    val id: Int,
    val userId: Int,
    val name: String,
    val type: String?,
    // 开始日期，类型（String），可为空
    val startDate: String?,
    // 结束日期，类型（String），可为空
    val endDate: String?,
    // 开始时间，类型（String），必填
    val startTime: String,
    // 结束时间，类型（String），可为空
    val endTime: String?,
    // 持续时长，类型（Integer），可为空
    val duration: Int?,
    // 重复周期，类型（String），可为空
    val repeatTime: String?,
    // 重复规则，类型（Integer），可为空
    val repeatType: Int?,
    // 结束时间，类型（String），可为空
    val overTime: String?,
    // 图标，类型（String），可为空
    val icon: String?,
    // 颜色，类型（String），必填
    val color: String,
    // 可选信息文本，类型（String），可为空
    val subInfo: String?,
    // 状态，类型（Integer）
    val status: Int,
    // 重复原始ID，类型（Integer），可为空
    val fromId: Int?,
    // 启动时间，类型（String），可为空
    val time: String?,
    val scheduleLog: ScheduleLog?,
    val isCompleted: Boolean = status == 1,
    val createTime: String?,
    val updateTime: String?

){
    /**
     * Builds an entry from the three required texts. id and userId are fixed at 1, status is 0,
     * isCompleted is false and every other field is null.
     */
    constructor(name: String, startTime: String, color: String) : this(
        id = 1,
        userId = 1,
        name = name,
        type = null,
        startDate = null,
        endDate = null,
        startTime = startTime,
        endTime = null,
        duration = null,
        repeatTime = null,
        repeatType = null,
        overTime = null,
        icon = null,
        color = color,
        subInfo = null,
        status = 0,
        fromId = null,
        time = null,
        scheduleLog = null,
        isCompleted = false,
        createTime = null,
        updateTime = null
    )
    
    /**
     * Makes an instance with no arguments. The ids and status are 0, the three required strings
     * are empty and the rest are null.
     */
    constructor() : this(
        id = 0,
        userId = 0,
        name = "",
        type = null,
        startDate = null,
        endDate = null,
        startTime = "",
        endTime = null,
        duration = null,
        repeatTime = null,
        repeatType = null,
        overTime = null,
        icon = null,
        color = "",
        subInfo = null,
        status = 0,
        fromId = null,
        time = null,
        scheduleLog = null,
        isCompleted = false,
        createTime = null,
        updateTime = null
    )
}
