/*
 * Builds one habit log entry from a JSON object, where status and dayNum stay null when the key is
 * absent or null, while a missing id becomes 0.
 */
package com.example.habit.entity

import org.json.JSONObject

data class HabitLog(
    val id: Long,
    val time: String,
    val status: Int?,
    val dayNum: Int?
) {
    companion object {
        fun fromJson(o: JSONObject): HabitLog {
            return HabitLog(
                id = o.optLong("id"),
                time = o.optString("time"),
                status = if (o.isNull("status")) null else o.optInt("status"),
                dayNum = if (o.isNull("dayNum")) null else o.optInt("dayNum")
            )
        }
    }
}
