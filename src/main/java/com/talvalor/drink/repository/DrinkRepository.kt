/*
 * Fetches the user's drink totals, drink types and new log saves from a remote API on the IO
 * dispatcher, and keeps a small SharedPreferences cache plus an in-memory bitmap cache for log
 * icons. Each network method first initializes AppPreferences and reads the token and user id from
 * it. When either is missing or the call throws, it returns a fallback: the cached entity, an
 * empty list or null. getDrinkData writes fetched totals through cacheData, so getCachedData and
 * getCachedTarget can serve them offline. Icons are keyed by AppPreferences.getUrl() plus the
 * log's icon path, so both preload methods share entries in iconCache.
 */
package com.talvalor.drink.repository

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import android.util.LruCache
import android.widget.Toast
import com.alibaba.fastjson.JSONObject
import com.talvalor.drink.api.AppPreferences
import com.talvalor.drink.api.RetrofitClient
import com.talvalor.drink.entity.DrinkEntity
import com.talvalor.drink.entity.DrinkLog
import com.talvalor.drink.entity.DrinkTarget
import com.talvalor.drink.entity.DrinkType
import java.io.InputStream
import java.net.URL
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DrinkRepository {

    companion object {
        private const val TAG = "DrinkWidget"
        private const val PREFS_NAME = "widget_drink_data"
        /**
         * Holds at most 50 bitmaps, counted per entry because sizeOf is not overridden, and lives
         * in the companion object, so every repository instance shares it.
         */
        val iconCache = LruCache<String, Bitmap>(50)
    }

    suspend fun getDrinkData(context: Context): DrinkEntity = withContext(Dispatchers.IO) {
        return@withContext try {
            AppPreferences.init(context)

            val token = AppPreferences.getToken()
            val userId = AppPreferences.getUserId()

            // An empty token or a user id of -1 is treated as logged out.
            if (token.isEmpty() || userId == -1) {
                // A Toast must be shown on the main thread, so the code switches away from IO to
                // show it, then returns the cached entity.
                withContext(Dispatchers.Main) {
                    Toast.makeText(context, "当前未登录，请先到APP内进行登录", Toast.LENGTH_SHORT).show()
                }
                return@withContext getCachedData(context)
            }

            // Builds today's date from the device's local calendar; Calendar.MONTH is zero-based,
            // so month index 2 with day 5 formats as "03" and "05".
            val calendar = Calendar.getInstance()
            val time = String.format(
                "%04d-%02d-%02d",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)
            )
            val params = JSONObject().apply {
                put("userId", userId)
                put("time", time)
            }
            Log.d(TAG, "userId: $userId--- time: $time")
            // body() is null for a non-2xx response, which makes the elvis below fall back to the
            // cached entity.
            val response = RetrofitClient.api.getDrinkList(userId, token, params).body()
            Log.d(TAG, "返回结果: ${response}")
            // A returned body overwrites the cache before its data is handed back, so the next
            // offline read reflects the latest totals.
            response?.let { body ->
                cacheData(context, body.data)
                return@let body.data
            } ?: getCachedData(context)
        } catch (e: Exception) {
            // Any exception from the request or parsing ends in the cached entity, so this method
            // returns a value instead of throwing.
            Log.e(TAG, "网络请求失败: ${e.message}")
            getCachedData(context)
        }
    }

    /**
     * This is the fallback result. drinkLogs is always empty, and the defaults are 0 drunk and a
     * 2000 target when nothing has been cached yet.
     */
    fun getCachedData(context: Context): DrinkEntity {
        val sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val capacityAll = sp.getInt("capacityAll", 0)
        val targetCapacity = sp.getInt("targetCapacity", 2000)

        return DrinkEntity(
            capacityAll = capacityAll,
            drinkLogs = emptyList(),
            target = DrinkTarget(capacity = targetCapacity)
        )
    }

    /**
     * Reads only the target, with the same 2000 default as getCachedData, so both agree before
     * anything is cached.
     */
    fun getCachedTarget(context: Context): Int {
        val sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return sp.getInt("targetCapacity", 2000)
    }

    private fun cacheData(context: Context, data: DrinkEntity) {
        val sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        sp.edit().apply {
            putInt("capacityAll", data.capacityAll)
            // A null target is stored as 2000, matching the read default.
            putInt("targetCapacity", data.target?.capacity ?: 2000)
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            apply()
        }
    }

    /**
     * Downloads icons one at a time. Logs with a null typeIcon are skipped, and URLs already in
     * the cache are not fetched again. A failed download is logged and the loop moves on to the
     * next log.
     */
    suspend fun preloadIcons(context: Context, logs: List<DrinkLog>) = withContext(Dispatchers.IO) {
        logs.forEach { log ->
            log.typeIcon?.let { iconPath ->
                val iconUrl = AppPreferences.getUrl() + iconPath
                Log.d(TAG, "预加载喝水图标: $iconUrl")
                if (iconCache.get(iconUrl) == null) {
                    try {
                        // use closes the stream even if decoding throws; decodeStream returns null
                        // for undecodable data, which is not cached, so that URL is tried again on
                        // a later call.
                        val bitmap = URL(iconUrl).openStream().use { stream: InputStream ->
                            BitmapFactory.decodeStream(stream)
                        }
                        bitmap?.let { bmp ->
                            iconCache.put(iconUrl, bmp)
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "喝水图标加载失败: $iconUrl, ${e.message}")
                    }
                }
            }
        }
    }

    /**
     * Does the same work as preloadIcons for a single log, without logging the URL before
     * fetching.
     */
    suspend fun preloadOneIcon(context: Context, log: DrinkLog) = withContext(Dispatchers.IO) {
        log.typeIcon?.let { iconPath ->
            val iconUrl = AppPreferences.getUrl() + iconPath
            if (iconCache.get(iconUrl) == null) {
                try {
                    val bitmap = URL(iconUrl).openStream().use { stream: InputStream ->
                        BitmapFactory.decodeStream(stream)
                    }
                    bitmap?.let { bmp ->
                        iconCache.put(iconUrl, bmp)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "喝水图标单个加载失败: $iconUrl, ${e.message}")
                }
            }
        }
    }

    /**
     * Returns an empty list for missing credentials, a null body, a null typeList or an exception,
     * so callers cannot tell these cases apart.
     */
    suspend fun getDrinkTypes(context: Context): List<DrinkType> = withContext(Dispatchers.IO) {
        return@withContext try {
            RetrofitClient.init(context)
            AppPreferences.init(context)
            val token = AppPreferences.getToken()
            val userId = AppPreferences.getUserId()

            if (token.isEmpty() || userId == -1) {
                Log.e(TAG, "token或userId无效，无法获取饮品类型")
                return@withContext emptyList()
            }

            val params = JSONObject().apply {
                put("userId", userId)
                put("category", "drink")
            }
            Log.d(TAG, "加载饮品类型: userId=$userId")

            val response = RetrofitClient.api.getDrinkTypes(userId, token, params)
            val body = response.body()
            // The error body is read only for the log line below; reading it consumes the stream.
            val errorBody = response.errorBody()?.string()
            Log.d(TAG, "饮品类型响应: isSuccess=${response.isSuccessful}, code=${response.code()}, body=$body, error=$errorBody")
            if (body != null) {
                body.typeList ?: emptyList()
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            Log.e(TAG, "加载饮品类型失败: ${e.message}", e)
            emptyList()
        }
    }

    /**
     * Returns the parsed response body. It returns null when credentials are missing, the response
     * is not successful (body is null) or the call throws. capacity and time are passed through
     * unchanged as strings.
     */
    suspend fun saveDrinkLog(
        context: Context,
        type: Int,
        capacity: String,
        time: String,
        remark: String = ""
    ): com.talvalor.drink.entity.DrinkSaveResponse? = withContext(Dispatchers.IO) {
        return@withContext try {
            RetrofitClient.init(context)
            AppPreferences.init(context)
            val token = AppPreferences.getToken()
            val userId = AppPreferences.getUserId()

            if (token.isEmpty() || userId == -1) {
                Log.e(TAG, "token或userId无效，无法保存喝水记录")
                return@withContext null
            }

            val saveRequest = com.talvalor.drink.entity.DrinkSaveRequest(
                type = type,
                capacity = capacity,
                time = time,
                remark = remark
            )

            Log.d(TAG, "保存喝水记录: type=$type, capacity=$capacity, time=$time")
            val response = RetrofitClient.api.saveDrinkLog(userId, token, saveRequest)
            val body = response.body()
            Log.d(TAG, "保存结果: code=${body?.code}, msg=${body?.msg}")
            body
        } catch (e: Exception) {
            Log.e(TAG, "保存喝水记录失败: ${e.message}", e)
            null
        }
    }
}
