/*
 * Declares the drink module's backend calls, which RetrofitClient.api implements. Each returns
 * Retrofit's Response, so callers check the HTTP status and body. Lists and types are fetched with
 * free-form JSON bodies.
 */
package com.talvalor.drink.api

import com.alibaba.fastjson.JSONObject
import com.talvalor.drink.entity.DrinkResponse
import com.talvalor.drink.entity.DrinkSaveRequest
import com.talvalor.drink.entity.DrinkSaveResponse
import com.talvalor.drink.entity.DrinkTypeResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/** The backend calls of this module, in HabitApi's form: POST, the login as headers, a JSON body. */
interface DrinkApi {
    @POST("modules/drink/getDrinkList")
    suspend fun getDrinkList(
        @Header("userId") userId: Int,
        @Header("token") token: String?,
        @Body req: JSONObject
    ): Response<DrinkResponse>

    @POST("modules/drink/getDrinkTypes")
    suspend fun getDrinkTypes(
        @Header("userId") userId: Int,
        @Header("token") token: String?,
        @Body req: JSONObject
    ): Response<DrinkTypeResponse>

    /**
     * Only this call takes a typed body; the client's Gson converter serializes DrinkSaveRequest.
     */
    @POST("modules/drink/saveDrinkLog")
    suspend fun saveDrinkLog(
        @Header("userId") userId: Int,
        @Header("token") token: String?,
        @Body req: DrinkSaveRequest
    ): Response<DrinkSaveResponse>
}
