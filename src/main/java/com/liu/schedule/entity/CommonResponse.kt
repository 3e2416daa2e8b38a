package com.liu.schedule.entity

import org.json.JSONObject

data class CommonResponse(
    val msg: String,
    val code: Int,
    val data: JSONObject?
){
    companion object{
        /**
         * Malformed text throws JSONException; a missing "msg" reads as an empty string, a
         * missing "code" as 0 and a missing or non-object "data" as null.
         */
        fun fromJson(json: String): CommonResponse {
            val jsonObject = JSONObject(json)
            return CommonResponse(
                msg = jsonObject.optString("msg"),
                code = jsonObject.optInt("code"),
                data = jsonObject.optJSONObject("data")
            )
        }
    }
}
