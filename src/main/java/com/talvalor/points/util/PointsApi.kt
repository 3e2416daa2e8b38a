/*
 * Declares the points board's backend calls, which RetrofitClient.api implements. Each returns
 * Retrofit's Response, so callers check the HTTP status and the parsed body themselves. Deleting
 * and toggling share one reply type.
 */
package com.talvalor.points.util

import com.alibaba.fastjson.JSONObject
import com.talvalor.points.entity.ApiResponse
import com.talvalor.points.entity.PointsApiBean
import com.talvalor.points.entity.PointsCommonBean
import com.talvalor.points.entity.PointsPerson
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/** The backend calls of this module, in HabitApi's form: POST, the login as headers, a JSON body. */
interface PointsApi {
    /**
     * The reply's data is nullable, so a user may have no default person.
     */
    @POST("modules/points/appDefaultPerson")
    suspend fun appDefaultPerson(
        @Header("userId") userId: Int,
        @Header("token") token: String?,
        @Body req: JSONObject
    ): Response<ApiResponse<PointsPerson?>>

    /**
     * The list reply parses into PointsApiBean as a whole.
     */
    @POST("modules/points/appPointsList")
    suspend fun appPointsList(
        @Header("userId") userId: Int,
        @Header("token") token: String?,
        @Body req: JSONObject
    ): Response<PointsApiBean>

    /**
     * Counts come back as an untyped JSONObject, and the client's Gson number policy shapes its
     * numbers.
     */
    @POST("modules/points/appPointsCount")
    suspend fun appPointsCount(
        @Header("userId") userId: Int,
        @Header("token") token: String?,
        @Body req: JSONObject
    ): Response<ApiResponse<JSONObject?>>

    /**
     * A log removal replies with PointsCommonBean and no list, so callers refetch.
     */
    @POST("modules/points/deleteLog")
    suspend fun deleteLog(
        @Header("userId") userId: Int,
        @Header("token") token: String?,
        @Body req: JSONObject
    ): Response<PointsCommonBean>

    /**
     * Toggling replies like deleteLog, with no updated list.
     */
    @POST("modules/points/toggleCheck")
    suspend fun toggleCheck(
        @Header("userId") userId: Int,
        @Header("token") token: String?,
        @Body req: JSONObject
    ): Response<PointsCommonBean>
}
