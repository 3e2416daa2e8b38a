package com.talvalor.points.entity

import com.google.gson.annotations.SerializedName

/**
 * 通用 API 响应包装类
 */
data class ApiResponse<T>(
    @SerializedName("msg") val msg: String,
    @SerializedName("code") val code: Int,
    @SerializedName("data") val data: T
) {
    /** 请求是否成功 */
    val isSuccess: Boolean get() = code == 200
}
