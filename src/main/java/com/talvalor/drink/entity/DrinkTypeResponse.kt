/*
 * Wraps a JSON response whose type list may arrive under either "data" or "rows", and exposes one
 * non-null list through typeList.
 */
package com.talvalor.drink.entity

import com.google.gson.annotations.SerializedName

data class DrinkTypeResponse(
    val code: Int,
    val msg: String,
    @SerializedName("data") val data: List<DrinkType>? = null,
    @SerializedName("rows") val rows: List<DrinkType>? = null
) {
    // 主动选择可用的列表：优先 data，其次 rows
    val typeList: List<DrinkType>
        get() = data ?: rows ?: emptyList()
}
