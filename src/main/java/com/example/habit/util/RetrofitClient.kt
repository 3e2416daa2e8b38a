package com.example.habit.util

import android.content.Context
import com.example.habit.service.HabitApi
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The module's Retrofit client for the backend at AppPreferences.url. api works with or without
 * init, and is built again when the base URL setting changes.
 */
object RetrofitClient {
    private var client: HabitApi? = null
    private var clientUrl: String? = null

    fun init(context: Context) {
        AppPreferences.init(context)
    }

    val api: HabitApi
        @Synchronized get() {
            val url = AppPreferences.url
            if (client == null || clientUrl != url) {
                client = Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(HabitApi::class.java)
                clientUrl = url
            }
            return client!!
        }
}
