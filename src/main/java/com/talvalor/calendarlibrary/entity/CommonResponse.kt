package com.talvalor.calendarlibrary.entity

import org.json.JSONException
import org.json.JSONObject

data class CommonResponse(
    val msg: String,
    val code: Int,
    val data: JSONObject?
) {
    companion object {
        @Throws(JSONException::class)
        fun fromJson(json: String): CommonResponse {
            // Throws JSONException when the text is not a JSON object.
            val obj = JSONObject(json)
            // A missing msg becomes an empty string, a missing code 0 and a missing or non-object
            // data null, without throwing.
            return CommonResponse(
                msg = obj.optString("msg"),
                code = obj.optInt("code"),
                data = obj.optJSONObject("data")
            )
        }
    }
}
