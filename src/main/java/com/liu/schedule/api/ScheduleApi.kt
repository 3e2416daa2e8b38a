package com.liu.schedule.api

import com.alibaba.fastjson.JSONObject
import com.liu.schedule.entity.CommonResponse
import com.liu.schedule.entity.ScheduleResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/** The backend calls of this module, in HabitApi's form: POST, the login as headers, a JSON body. */
interface ScheduleApi {
    @POST("modules/schedule/getScheduleList")
    suspend fun getScheduleList(
        @Header("userId") userId: Int,
        @Header("token") token: String?,
        @Body req: JSONObject
    ): Response<ScheduleResponse>

    @POST("modules/schedule/toggleCheck")
    suspend fun toggleCheck(
        @Header("userId") userId: Int,
        @Header("token") token: String?,
        @Body req: JSONObject
    ): Response<CommonResponse>
}
