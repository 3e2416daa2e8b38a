package com.talvalor.event.api

import com.alibaba.fastjson.JSONObject
import com.talvalor.event.entity.EventResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/** The backend calls of this module, in HabitApi's form: POST, the login as headers, a JSON body. */
interface EventApi {
    @POST("modules/event/getEventList")
    suspend fun getEventList(
        @Header("userId") userId: Int,
        @Header("token") token: String?,
        @Body req: JSONObject
    ): Response<EventResponse>
}
