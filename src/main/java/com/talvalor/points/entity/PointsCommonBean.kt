package com.talvalor.points.entity

import android.util.Log
import com.alibaba.fastjson.JSONObject

data class PointsCommonBean (
    // 成功 or 失败的消息
    val msg: String,
    // 状态码
    val code:Int,
    // 数据对象
    val data:JSONObject?,
){
    companion object{
        fun fromJson(json:String):PointsCommonBean{
            val obj = JSONObject.parseObject(json)
            Log.e("Points","原始JSON数据: $json")
            // A missing msg reads as "", a missing code as 0 and a missing data as null, so an
            // error reply still comes back with its code and message.
            val msg = obj.getString("msg") ?: ""
            val code = obj.getIntValue("code")
            val data = obj.getJSONObject("data")
            return PointsCommonBean(msg, code, data)
        }
    }
}
