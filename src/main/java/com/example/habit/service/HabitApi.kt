/*
 * Declares Retrofit suspend calls to three POST endpoints, each sending userId and token headers
 * with a fastjson JSONObject body, and each wrapped in Response so callers check the HTTP status
 * before reading the body.
 */
package com.example.habit.service

import com.alibaba.fastjson.JSONObject
import com.example.habit.entity.HabitApiBean
import com.example.habit.entity.HabitCommonBean
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface HabitApi{
    /**
     * A null token makes Retrofit leave the token header out of the request.
     */
    @POST("modules/habitLog/appUpdate")
    suspend fun toggleCheck(@Header("userId") userId: Int,
                            @Header("token") token: String?,
                            @Body req: JSONObject): Response<HabitCommonBean>
    @POST("modules/habitLog/appDeleteLog")
    suspend fun deleteLog(@Header("userId") userId: Int,
                          @Header("token") token: String?,
                          @Body req: JSONObject): Response<HabitCommonBean>

    @POST("modules/habit/appWeekAndMonthList")
    suspend fun getWeekHabits(
        @Header("userId") userId: Int,
        @Header("token") token: String?,
        @Body req: JSONObject
    ):Response<HabitApiBean>

}
