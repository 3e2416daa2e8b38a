package com.liu.schedule.api

/**
 * The schedule module reads the login from "AppPrefs" itself; these are the logged-out values it
 * falls back to.
 */
object AppPreferences {
    const val DEFAULT_TOKEN = ""
    const val DEFAULT_USER_ID = -1
}
