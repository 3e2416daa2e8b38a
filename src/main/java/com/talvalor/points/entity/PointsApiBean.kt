/*
 * Parses a whole points response string into its msg, code and list of Points, handing each data
 * element to Points.fromJson.
 */
package com.talvalor.points.entity

import org.json.JSONException
import org.json.JSONObject

/**
 * 积分 API 完整响应包装类
 *
 * 响应结构：
 * {
 *     "msg": "...",
 *     "code": ...,
 *     "data": [ ...Points 对象数组... ]
 * }
 */
data class PointsApiBean(
    val msg: String,
    val code: Int,
    val data: List<Points>
) {
    companion object {
        /**
         * 从 JSON 字符串解析 API 响应
         */
        @Throws(JSONException::class)
        fun fromJson(json: String): PointsApiBean {
            // The JSONObject constructor throws JSONException when the text is not a JSON object.
            val obj = JSONObject(json)
            val msg = obj.optString("msg")
            val code = obj.optInt("code")
            val pointsList = mutableListOf<Points>()
            val dataArr = obj.optJSONArray("data")
            // A missing or non-array data leaves the list empty instead of failing, so an error
            // reply still keeps its msg and code.
            if (dataArr != null) {
                for (i in 0 until dataArr.length()) {
                    pointsList.add(Points.fromJson(dataArr.getJSONObject(i)))
                }
            }
            return PointsApiBean(msg, code, pointsList)
        }
    }
}
