/*
 * Declares the calendar module's backend calls, which RetrofitClient.api implements. Each is a
 * suspend call that returns Retrofit's Response, so callers check the HTTP status and the parsed
 * body themselves. Calendar and matter lists parse into their own reply types, and both writes
 * reply with CommonResponse.
 */
package com.talvalor.calendarlibrary.api

import com.alibaba.fastjson.JSONObject
import com.talvalor.calendarlibrary.entity.CalendarResponse
import com.talvalor.calendarlibrary.entity.CommonResponse
import com.talvalor.calendarlibrary.entity.MatterResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/** The backend calls of this module, in HabitApi's form: POST, the login as headers, a JSON body. */
interface CalendarApi {
    /**
     * The request body is a free-form JSONObject, so callers choose its keys.
     */
    @POST("modules/calendar/getCalendarList")
    suspend fun getCalendarList(
        @Header("userId") userId: Int,
        @Header("token") token: String?,
        @Body req: JSONObject
    ): Response<CalendarResponse>

    /**
     * Matter lists parse as MatterResponse, the same type that MatterApi uses.
     */
    @POST("modules/calendar/getMatterList")
    suspend fun getMatterList(
        @Header("userId") userId: Int,
        @Header("token") token: String?,
        @Body req: JSONObject
    ): Response<MatterResponse>

    /**
     * Writes give back only CommonResponse, so callers refetch to see the change.
     */
    @POST("modules/calendar/addMatter")
    suspend fun addMatter(
        @Header("userId") userId: Int,
        @Header("token") token: String?,
        @Body req: JSONObject
    ): Response<CommonResponse>

    /**
     * The body carries the day-view change that the backend stores for this user.
     */
    @POST("modules/calendar/updateDayView")
    suspend fun updateDayView(
        @Header("userId") userId: Int,
        @Header("token") token: String?,
        @Body req: JSONObject
    ): Response<CommonResponse>
}
