package uni.UNI5D503AD

import android.content.Context
import com.google.gson.Gson
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * A module's Retrofit client of [type] for the backend at the base URL setting. api works with or
 * without init, and is built again when the setting changes. Each module's RetrofitClient is one.
 */
open class BackendClient<T>(private val type: Class<T>, private val gson: Gson = Gson()) {
    private var client: T? = null
    private var clientUrl: String? = null

    /** api builds itself on first use, so there is nothing left to set up here. */
    fun init(context: Context) {
    }

    @get:JvmName("api")
    val api: T
        @Synchronized get() {
            val url = Backend.baseUrl
            if (client == null || clientUrl != url) {
                client = Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build()
                    .create(type)
                clientUrl = url
            }
            return client!!
        }
}
