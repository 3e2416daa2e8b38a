/*
 * Converts one habit JSON object into a HabitRaw by first collecting its habitLogs array through
 * HabitLog.fromJson and then reading the scalar fields. HabitApiBean.fromJson calls it once per
 * element of the response data array, so each habit carries its own parsed log list, kept in array
 * order.
 */
package com.example.habit.entity

import org.json.JSONObject

data class HabitRaw(
    val id: Long,
    val userId: Long,
    val name: String,
    val checkedIcon: String?,
    val repeatType: Int,
    val repeatTime: String?,
    val repeatNum: Int?,
    val type: Int,
    val isLog: Int,
    val iconUrl: String?,
    val status: Int,
    val habitLogs: List<HabitLog>
) {
    companion object {
        fun fromJson(o: JSONObject): HabitRaw {
            // An absent habitLogs key, or one that is not an array, leaves logs empty; every
            // element must be a JSON object, otherwise getJSONObject throws and the whole response
            // parse fails.
            val logsArray = o.optJSONArray("habitLogs")
            val logs = mutableListOf<HabitLog>()
            if (logsArray != null) {
                for (i in 0 until logsArray.length()) {
                    logs.add(HabitLog.fromJson(logsArray.getJSONObject(i)))
                }
            }

            // Blank checkedIcon, repeatTime and iconUrl become null, so callers only test for
            // null; an absent repeatNum is null too, and the other absent numeric fields 0.
            return HabitRaw(
                id = o.optLong("id"),
                userId = o.optLong("userId"),
                name = o.optString("name"),
                checkedIcon = o.optString("checkedIcon").let { if (it.isBlank()) null else it },
                repeatType = o.optInt("repeatType"),
                repeatTime = o.optString("repeatTime").let { if (it.isBlank()) null else it },
                repeatNum = if (o.isNull("repeatNum")) null else o.optInt("repeatNum"),
                type = o.optInt("type"),
                isLog = o.optInt("isLog"),
                iconUrl = o.optString("iconUrl").let { if (it.isBlank()) null else it },
                status = o.optInt("status"),
                habitLogs = logs
            )
        }
    }
}
