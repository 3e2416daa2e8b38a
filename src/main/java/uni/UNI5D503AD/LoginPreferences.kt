package uni.UNI5D503AD

import android.content.Context
import android.content.SharedPreferences

/**
 * The login that the uni-app page saves in "AppPrefs" (user_token, user_id; an empty token or -1
 * means logged out), read afresh on every call, and the backend's base URL. Each module's
 * AppPreferences is one.
 */
open class LoginPreferences {
    protected var prefs: SharedPreferences? = null

    @get:JvmName("url")
    val url: String get() = Backend.baseUrl

    fun getUrl(): String = url

    @get:JvmName("userId")
    val userId: Int get() = prefs?.getInt("user_id", -1) ?: -1

    fun getUserId(): Int = userId

    @get:JvmName("token")
    val token: String get() = prefs?.getString("user_token", null) ?: ""

    fun getToken(): String = token

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
    }

    fun saveUserCredentials(token: String, userId: Int) {
        prefs?.edit()?.putString("user_token", token)?.putInt("user_id", userId)?.apply()
    }
}
