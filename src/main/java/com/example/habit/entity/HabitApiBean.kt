/*
 * Parses a JSON response string into its msg, code and a list of HabitRaw, handing each element of
 * the data array to HabitRaw.fromJson in order; malformed JSON makes the JSONObject constructor
 * throw.
 */
package com.example.habit.entity

import org.json.JSONObject

data class HabitApiBean(
    val msg: String,
    val code: Int,
    val data: List<HabitRaw>
) {
    companion object {
        fun fromJson(json: String): HabitApiBean {
            val root = JSONObject(json)

            val msg = root.optString("msg")
            val code = root.optInt("code")
            val dataArray = root.optJSONArray("data")

            val list = mutableListOf<HabitRaw>()
            // An absent or non-array data gives an empty list.
            if (dataArray != null) {
                for (i in 0 until dataArray.length()) {
                    list.add(HabitRaw.fromJson(dataArray.getJSONObject(i)))
                }
            }

            return HabitApiBean(
                msg = msg,
                code = code,
                data = list
            )
        }
    }
}
