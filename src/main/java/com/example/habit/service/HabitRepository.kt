/*
 * Fetches today's habit list for the current user from a remote API and backs up a non-empty
 * result as JSON in shared preferences. It also sends delete and check-toggle requests and
 * downloads habit icons into a shared in-memory cache. Each network method runs on the IO
 * dispatcher, initializes the preference and HTTP helpers first, and then resolves the token and
 * user id. Failures are logged and turned into an empty list or false rather than thrown. Icons
 * are keyed by their full URL, so the preload methods skip any icon that is already cached.
 */
package com.example.habit.service

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import android.util.LruCache
import com.alibaba.fastjson.JSON
import com.example.habit.entity.HabitRaw
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HabitRepository {

    companion object {

        /**
         * 图标缓存：使用 LruCache 限制内存大小，防止 OOM
         */
        val iconCache = LruCache<String, Bitmap>(50) // 缓存 50 张图

        private const val PREFS_NAME = "widget_data"

        private const val KEY_TASKS = "habits_data"

        internal const val TAG = "Habit"
    }

    /**
     * Every network method calls this before touching AppPreferences or RetrofitClient, so both
     * are ready even when no other code has initialized them.
     */
    private fun initClients(context: Context) {
        // 在使用时确保这两个已经初始化
        com.example.habit.util.AppPreferences.init(context)
        com.example.habit.util.RetrofitClient.init(context)
    }

    /**
     * 从远程服务器拉取数据 (挂起函数)
     */
    suspend fun getHabitData(context: Context) : List<HabitRaw> = withContext(Dispatchers.IO)
    {
        var tmpHabitData: List<HabitRaw> = emptyList()

        //获取请求结果
        try {
            initClients(context)
            val prefs =  context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
            // The token stored in "AppPrefs" takes priority, and AppPreferences is consulted only
            // when that key is absent.
            var token = prefs.getString("user_token", null) ?: com.example.habit.util.AppPreferences.getToken()
            var userId = prefs.getInt("user_id", -1)
            // -1 is the "not stored" default passed to getInt, so only a missing user id triggers
            // the fallback.
            if (userId == -1) {
                userId = com.example.habit.util.AppPreferences.getUserId()
            }
            // Builds a zero-padded day string. For example, a Calendar month of 0 becomes "01"
            // after the +1, and day 5 becomes "05".
            val reviewTime = Calendar.getInstance().run {
                val year = get(Calendar.YEAR)
                val month = get(Calendar.MONTH) + 1 // 注意：月份从0开始，需要+1
                val day = get(Calendar.DAY_OF_MONTH)
                "%04d-%02d-%02d".format(year, month, day) // 输出格式：yyyy-MM-dd
            }
            val params = com.alibaba.fastjson.JSONObject().apply {
                put("userId", userId)
                put("queryType", 1)
                put("reviewTime", reviewTime)
            }
            val response = com.example.habit.util.RetrofitClient.api.getWeekHabits(userId, token, params)
            Log.d(TAG, "返回数据=${response.body()?.data}")
            // A null body or null data collapses to an empty list below, which looks the same to
            // callers as a user with no habits.
            val result = response.body()?.data
            // 如果拿到新数据，执行备份
            backupData(context, result ?: emptyList())
            tmpHabitData = result ?: emptyList()
        } catch (e: Exception) {
            Log.d(TAG, "接口请求失败=${e.message}")
        }
        // If any step above throws, this is still the initial empty list.
        return@withContext tmpHabitData
    }

    suspend fun deleteLog(context: Context, jsonObject: com.alibaba.fastjson.JSONObject) : Boolean = withContext(Dispatchers.IO) {
        try {
            initClients(context)
            val prefs =  context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
            val token = prefs.getString("user_token", null) ?: com.example.habit.util.AppPreferences.getToken()
            var userId = prefs.getInt("user_id", -1)
            if (userId == -1) {
                userId = com.example.habit.util.AppPreferences.getUserId()
            }

            val response = com.example.habit.util.RetrofitClient.api.deleteLog(userId, token, jsonObject)
            Log.d(TAG, "更新数据返回结果：$response")
            // Success needs both an HTTP 2xx status and a body code of 200. A missing body yields
            // false.
            return@withContext response.isSuccessful && response.body()?.code == 200
        } catch (e: Exception) {
            Log.d(TAG, "接口请求失败=${e.message}")
            return@withContext false
        }
    }

    suspend fun toggleCheck(context: Context, jsonObject: com.alibaba.fastjson.JSONObject) : Boolean = withContext(Dispatchers.IO) {
        try {
            initClients(context)
            val prefs =  context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
            val token = prefs.getString("user_token", null) ?: com.example.habit.util.AppPreferences.getToken()
            var userId = prefs.getInt("user_id", -1)
            if (userId == -1) {
                userId = com.example.habit.util.AppPreferences.getUserId()
            }

            val response = com.example.habit.util.RetrofitClient.api.toggleCheck(userId, token, jsonObject)
            Log.d(TAG, "更新数据返回结果：$response")
            return@withContext response.isSuccessful && response.body()?.code == 200
        } catch (e: Exception) {
            Log.d(TAG, "接口请求失败=${e.message}")
            return@withContext false
        }
    }

    suspend fun preloadIcons(context: Context ,habits: List<HabitRaw>) {

        withContext(Dispatchers.IO) {
            habits.forEach { task ->
                val url = task.iconUrl?.let { com.example.habit.util.AppPreferences.getUrl() + it }
                url ?: return@forEach
                Log.d(TAG, "获取图片：$url")
                // A cache hit skips the download. Nothing here invalidates entries, so an icon
                // changed at the same URL keeps its cached bitmap until it is evicted.
                if (iconCache.get(url) == null) {
                    try {
                        java.net.URL(url).openStream().use { input ->
                            val bitmap = BitmapFactory.decodeStream(input)
                            // decodeStream returns null for data it cannot decode. Nothing is
                            // cached in that case, so a later call tries the download again.
                            if (bitmap != null) {
                                iconCache.put(url, bitmap)
                            }
                        }
                    } catch (e: Exception) {
                        // 加载失败不影响主流程
                        Log.e(TAG, "图标加载失败: $url")
                    }
                }
            }
        }
    }

    /**
     * Same download-and-cache steps as preloadIcons, applied to a single habit and without logging
     * the URL beforehand.
     */
    suspend fun preloadOneIcons(context: Context ,habit: HabitRaw) {

        withContext(Dispatchers.IO) {
            val url = habit.iconUrl?.let { com.example.habit.util.AppPreferences.getUrl() + it }
            url ?: return@withContext
            if (iconCache.get(url) == null) {
                try {
                    java.net.URL(url).openStream().use { input ->
                        val bitmap = BitmapFactory.decodeStream(input)
                        if (bitmap != null) {
                            iconCache.put(url, bitmap)
                        }
                    }
                } catch (e: Exception) {
                    // 加载失败不影响主流程
                    Log.e(TAG, "图标加载失败: $url")
                }
            }
        }
    }

    private fun backupData(context: Context, tasks: List<HabitRaw>) {
        if (tasks.isEmpty()) return
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // The whole list is stored as one JSON string under KEY_TASKS and replaces any earlier
        // backup.
        val jsonString = JSON.toJSONString(tasks)
        // apply() updates the in-memory preferences right away and writes to disk in the
        // background, so no error is reported back here.
        prefs.edit().putString(KEY_TASKS, jsonString).apply()
    }
}
