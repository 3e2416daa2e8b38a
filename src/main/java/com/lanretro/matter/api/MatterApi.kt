package com.lanretro.matter.api

import com.alibaba.fastjson.JSONObject
import com.lanretro.matter.entity.MatterUpdateResponse
import com.talvalor.calendarlibrary.entity.MatterResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/** The backend calls of this module, in HabitApi's form: POST, the login as headers, a JSON body. */
interface MatterApi {
    @POST("modules/matter/getMatterList")
    suspend fun getMatterList(
        @Header("userId") userId: Int,
        @Header("token") token: String?,
        @Body req: JSONObject
    ): Response<MatterResponse>

    @POST("modules/matter/updateMatter")
    suspend fun updateMatter(
        @Header("userId") userId: Int,
        @Header("token") token: String?,
        @Body req: JSONObject
    ): Response<MatterUpdateResponse>
}
