/*
 * Holds one person's points standing for an event as a Gson-mapped value; each JSON key matches
 * its property name, and only the audit fields and remark may be null.
 */
package com.talvalor.points.entity

import com.google.gson.annotations.SerializedName

/**
 * Gson fills properties reflectively, so the non-null declarations are not checked against the
 * incoming JSON.
 */
data class PointsPerson(
    @SerializedName("id")
    val id: Long,
    @SerializedName("userId")
    val userId :Long,
    @SerializedName("eventsId")
    val eventsId :Long,
    @SerializedName("name")
    val name:String ,
    @SerializedName("totalScore")
    val totalScore: Int,
    @SerializedName("residueScore")
    val residueScore: Int,
    @SerializedName("status")
    val status: Int,
    @SerializedName("checked")
    val checked: Int,
    @SerializedName("createTime")
    val createTime: String?,
    @SerializedName("updateTime")
    val updateTime: String?,
    @SerializedName("createBy")
    val createBy: String?,
    @SerializedName("updateBy")
    val updateBy: String?,
    @SerializedName("remark")
    val remark: String?
)
