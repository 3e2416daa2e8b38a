package com.talvalor.calendarlibrary.entity

/**
 * Reordering these constants changes their ordinal values and how they compare.
 */
enum class EventType {
    REST,       // 休息
    WORK,       // 出勤
    HOLIDAY,    // 节日信息
    CUSTOM      // 自定义事件
}
