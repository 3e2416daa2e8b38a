package com.talvalor.points.util

import android.content.Context
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The module's Retrofit client for the backend at AppPreferences.url. api works with or without
 * init, and is built again when the base URL setting changes.
 */
object RetrofitClient {
    private var client: PointsApi? = null
    private var clientUrl: String? = null

    fun init(context: Context) {
        AppPreferences.init(context)
    }

    @get:JvmName("api")
    val api: PointsApi
        @Synchronized get() {
            val url = AppPreferences.url
            if (client == null || clientUrl != url) {
                client = Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(
                        // Numbers inside the JSONObject that appPointsCount returns keep their form:
                        // 12 reads "12", not "12.0".
                        GsonConverterFactory.create(
                            GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                        )
                    )
                    .build()
                    .create(PointsApi::class.java)
                clientUrl = url
            }
            return client!!
        }

    fun getApi(): PointsApi = api
}
