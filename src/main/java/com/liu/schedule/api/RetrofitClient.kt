package com.liu.schedule.api

import android.content.Context
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The module's Retrofit client for the backend at AppPreferences.url. api works with or without
 * init, and is built again when the base URL setting changes.
 */
object RetrofitClient {
    private var client: ScheduleApi? = null
    private var clientUrl: String? = null

    fun init(context: Context) {
    }

    val api: ScheduleApi
        @Synchronized get() {
            val url = AppPreferences.url
            if (client == null || clientUrl != url) {
                client = Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ScheduleApi::class.java)
                clientUrl = url
            }
            return client!!
        }
}
