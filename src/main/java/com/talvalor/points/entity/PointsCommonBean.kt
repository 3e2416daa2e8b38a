package com.talvalor.points.entity

import android.util.Log
import com.alibaba.fastjson.JSONObject

data class PointsCommonBean (
    // 成功 or 失败的消息
    val msg: String,
    // 状态码
    val code:Int,
    // 数据对象
    val data:JSONObject,
){
    companion object{
        fun fromJson(json:String):PointsCommonBean{
            val obj = JSONObject.parseObject(json)
            Log.e("Points","原始JSON数据: $json")
            val msg = obj.getString("msg")
            // A missing msg, code or data comes back null here and throws when passed to the
            // non-null constructor parameters.
            val code = obj.getInteger("code")
            val data = obj.getJSONObject("data")
            return PointsCommonBean(msg, code, data)
        }
    }
}
