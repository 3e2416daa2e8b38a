/*
 * Builds a Points value from one org.json object by mapping its plain keys directly and passing
 * each nested pointsRecords entry to PointsRecord.fromJson; PointsApiBean calls it once for each
 * element of a response's data array.
 */
package com.talvalor.points.entity

import org.json.JSONException
import org.json.JSONObject

/**
 * 积分标签（对应 API 中的 data 数组元素）
 */
data class Points(
    val id: Long,
    val userId: Long,
    val typeId: Int,
    val name: String,
    val score: String,
    val status: Int,
    val seq: Int,
    val checked: Int,
    val iconUrl: String?,
    val remark: String?,
    val createBy: String?,
    val createTime: String?,
    val updateBy: String?,
    val updateTime: String?,
    /** 积分奖惩记录列表，对应 API 中的 pointsRecords 字段 */
    val pointsRecords: List<PointsRecord> = emptyList()
) {
    companion object {
        @Throws(JSONException::class)
        fun fromJson(o: JSONObject): Points {
            // Missing numeric keys become 0 and a missing name or score becomes an empty string,
            // while the isNull checks turn both absent and JSON-null optional keys into Kotlin
            // null; a missing or non-array pointsRecords gives an empty list, but any element that
            // is not an object makes getJSONObject throw.
            return Points(
                id = o.optLong("id"),
                userId = o.optLong("userId"),
                typeId = o.optInt("typeId"),
                name = o.optString("name"),
                score = o.optString("score"),
                status = o.optInt("status"),
                seq = o.optInt("seq"),
                checked = o.optInt("checked"),
                iconUrl = if (o.isNull("iconUrl")) null else o.optString("iconUrl"),
                remark = if (o.isNull("remark")) null else o.optString("remark"),
                createBy = if (o.isNull("createBy")) null else o.optString("createBy"),
                createTime = if (o.isNull("createTime")) null else o.optString("createTime"),
                updateBy = if (o.isNull("updateBy")) null else o.optString("updateBy"),
                updateTime = if (o.isNull("updateTime")) null else o.optString("updateTime"),
                pointsRecords = o.optJSONArray("pointsRecords")?.let { arr ->
                    (0 until arr.length()).map { i ->
                        PointsRecord.fromJson(arr.getJSONObject(i))
                    }
                } ?: emptyList()
            )
        }
    }
}
