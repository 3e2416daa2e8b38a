/*
 * Builds an immutable points record from an org.json object by hand. The companion's fromJson
 * reads each key in turn, turns absent or JSON-null values into Kotlin null, and hands the nested
 * points object to Points.fromJson before calling the constructor.
 */
package com.talvalor.points.entity

import org.json.JSONObject

/**
 * Every property except time is nullable, so callers must cope with a record that carries little
 * more than a time string.
 */
data class PointsRecord(
    val id: Long?,
    val userId: Long?,
    val time: String,
    val eventsId: Long?,
    val personId: Long?,
    val score: Int?,
    val pointsId: Long?,
    val goodsId: Long?,
    val status: Int?,
    val startDate: String?,
    val endDate: String?,
    val type: String?,
    val pointsGoods: String?,
    val points: Points?,
    val remark: String?,
    val createBy: String?,
    val createTime: String?,
    val updateBy: String?,
    val updateTime: String?
){
    companion object{
        fun fromJson(o: JSONObject) : PointsRecord {
            // isNull is true both for a missing key and for JSON null, so either gives null;
            // otherwise optLong coerces, e.g. a string "42" gives 42 and a non-numeric value gives
            // 0.
            val id = if (o.isNull("id")) null else o.optLong("id")
            val userId = if (o.isNull("userId")) null else o.optLong("userId")
            // time skips the null check, so a missing key yields an empty string instead of null.
            val time = o.optString("time")
            val eventsId = if (o.isNull("eventsId")) null else o.optLong("eventsId")
            val personId = if (o.isNull("personId")) null else o.optLong("personId")
            val score = if (o.isNull("score")) null else o.optInt("score")
            val pointsId = if (o.isNull("pointsId")) null else o.optLong("pointsId")
            val goodsId = if (o.isNull("goodsId")) null else o.optLong("goodsId")
            val status = if (o.isNull("status")) null else o.optInt("status")
            // Strings use the same check; a numeric value such as 3 comes back as the text "3".
            val startDate = if (o.isNull("startDate")) null else o.optString("startDate")
            val endDate = if (o.isNull("endDate")) null else o.optString("endDate")
            val type = if (o.isNull("type")) null else o.optString("type")
            val pointsGoods = if (o.isNull("pointsGoods")) null else o.optString("pointsGoods")
            // optJSONObject returns null when the value is not an object, so a value such as 5
            // also leaves points null instead of failing.
            val points = if (o.isNull("points")) null else o.optJSONObject("points")?.let { Points.fromJson(it) }
            val remark = if (o.isNull("remark")) null else o.optString("remark")
            val createBy = if (o.isNull("createBy")) null else o.optString("createBy")
            val createTime = if (o.isNull("createTime")) null else o.optString("createTime")
            val updateBy = if (o.isNull("updateBy")) null else o.optString("updateBy")
            val updateTime = if (o.isNull("updateTime")) null else o.optString("updateTime")
            val record = PointsRecord(
                id ,
                userId,
                time,
                eventsId,
                personId,
                score ,
                pointsId ,
                goodsId ,
                status ,
                startDate,
                endDate ,
                type ,
                pointsGoods ,
                points ,
                remark,
                createBy,
                createTime ,
                updateBy ,
                updateTime
            )
            return record
        }
    }
}
