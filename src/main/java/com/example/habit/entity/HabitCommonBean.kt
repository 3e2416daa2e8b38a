package com.example.habit.entity

import org.json.JSONObject

data class HabitCommonBean(
    val msg: String,
    val code: Int,
    val data: JSONObject?
) {
    companion object {
        fun fromJson(json : String): HabitCommonBean {
            val root = JSONObject(json)

            // An absent msg or code falls back to "" or 0 rather than failing, as in HabitApiBean;
            // a data that is absent or not an object gives null.
            val msg = root.optString("msg")
            val code = root.optInt("code")
            val dataJson = root.optJSONObject("data")

            return HabitCommonBean(
                msg = msg,
                code = code,
                data = dataJson
            )
        }
    }
}
