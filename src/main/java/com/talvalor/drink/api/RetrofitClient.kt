package com.talvalor.drink.api

import android.content.Context
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The module's Retrofit client for the backend at AppPreferences.url. api works with or without
 * init, and is built again when the base URL setting changes.
 */
object RetrofitClient {
    private var client: DrinkApi? = null
    private var clientUrl: String? = null

    fun init(context: Context) {
        AppPreferences.init(context)
    }

    val api: DrinkApi
        @Synchronized get() {
            val url = AppPreferences.url
            if (client == null || clientUrl != url) {
                client = Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(DrinkApi::class.java)
                clientUrl = url
            }
            return client!!
        }
}
