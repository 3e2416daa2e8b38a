package com.talvalor.points.util

import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import uni.UNI5D503AD.BackendClient

/**
 * Numbers inside the JSONObject that appPointsCount returns keep their form: 12 reads "12", not
 * "12.0".
 */
object RetrofitClient : BackendClient<PointsApi>(
    PointsApi::class.java,
    GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
) {
    fun getApi(): PointsApi = api
}
