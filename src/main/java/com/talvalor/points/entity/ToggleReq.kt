/*
 * Immutable payload grouping an item id, user id, time, status and remark.
 */
package com.talvalor.points.entity

data class ToggleReq(
   val viewItemId: Long,
   val userId: Int,
   val time: String,
   val status: Int,
   val remark: String
)
