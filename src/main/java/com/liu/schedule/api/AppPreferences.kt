package com.liu.schedule.api

import uni.UNI5D503AD.Backend

/**
 * The schedule module reads the login from "AppPrefs" itself; these are the logged-out values it
 * falls back to, and the backend's base URL.
 */
object AppPreferences {
    const val DEFAULT_TOKEN = ""
    const val DEFAULT_USER_ID = -1

    val url: String get() = Backend.baseUrl
}
