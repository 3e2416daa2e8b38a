/*
 * Fetches a list of event items from a server, falling back to a locally stored JSON copy and then
 * to fixed demo entries when credentials are missing or the request fails. Each successful fetch
 * overwrites the stored copy, so the copy holds the last server result, even an empty one. Item
 * background paths become full URLs, and their images are downloaded into a shared in-memory cache
 * keyed by that URL. Both preload methods check this cache first, so an image already cached is
 * not fetched again.
 */
package com.talvalor.event.repository

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import android.util.LruCache

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.talvalor.event.api.AppPreferences
import com.talvalor.event.api.RetrofitClient
import com.talvalor.event.entity.EventItem

import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EventRepository {

    companion object {
        private const val TAG = "EventWidget"
        private const val PREFS_NAME = "event_widget_data"
        private const val KEY_EVENTS = "events"
        private val BASE_URL = AppPreferences.url
        /**
         * Declared in the companion, so every instance shares it; with the default entry size of
         * one, it keeps at most 50 bitmaps whatever their byte size.
         */
        val imageCache = LruCache<String, Bitmap>(50)
    }

    /**
     * 从服务器获取事件数据
     */
    suspend fun getEventData(context: Context): List<EventItem> = withContext(Dispatchers.IO) {
        try {
            // 初始化网络请求
            RetrofitClient.init(context)
            // Initialization must come before the token and user id reads below, since both are
            // read from AppPreferences.
            AppPreferences.init(context)

            val token = AppPreferences.getToken()
            val userId = AppPreferences.getUserId()

            // With no usable credentials, no request is made and the last stored list, or the demo
            // list, is returned.
            if (token.isEmpty() || userId == -1) {
                Log.e(TAG, "token或userId无效")
                return@withContext getCachedData(context)
            }

            // 构建请求体
            val params = JSONObject()
            params.put("userId", userId)

            // 发起请求
            val response = RetrofitClient.api.getEventList(userId, token, params)
            // A missing body or missing data gives an empty list, which is still backed up and so
            // replaces the earlier stored list.
            val data = response.body()?.data ?: emptyList()

            // 缓存数据到 SharedPreferences
            backupData(context, data)

            Log.d(TAG, "获取到 ${data.size} 条事件数据")
            data
        } catch (e: Exception) {
            // Any failure from setup, the request or the backup falls back to the stored list.
            Log.e(TAG, "getEventData failed: ${e.message}", e)
            getCachedData(context)
        }
    }

    /**
     * 备份数据到 SharedPreferences
     */
    private fun backupData(context: Context, events: List<EventItem>) {
        // The whole list is stored as one JSON string under a single key; apply writes it in the
        // background.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_EVENTS, JSON.toJSONString(events))
            .apply()
    }

    /**
     * 从 SharedPreferences 获取缓存数据
     */
    private fun getCachedData(context: Context): List<EventItem> {
        return try {
            val json = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_EVENTS, null)
            // Before any fetch has been stored, the widget gets the demo entries.
            val list = if (json.isNullOrEmpty()) {
                Log.d(TAG, "缓存数据为空，返回默认数据")
                getDefaultEvents()
            } else {
                JSON.parseArray(json, EventItem::class.java)
            }
            // A null parse result throws here and is caught below, so it yields the demo entries
            // like any parse error.
            list!!
        } catch (e: Exception) {
            Log.e(TAG, "解析缓存数据失败: ${e.message}")
            getDefaultEvents()
        }
    }

    /**
     * 默认演示数据
     */
    private fun getDefaultEvents(): List<EventItem> {
        // The days values are fixed numbers, not computed from the dates.
        return listOf(
            EventItem(type = 1, eventName = "生日", time = "2026-06-15",
                nextTime = "2026-06-15", days = 18),
            EventItem(type = 2, eventName = "结婚纪念日", time = "2020-05-20",
                nextTime = "2026-05-20", days = -8),
            EventItem(type = 3, eventName = "新年", time = "2026-01-01",
                nextTime = "2027-01-01", days = 218)
        )
    }

    /**
     * 将后台返回的相对路径拼接为完整URL
     * 若已是完整URL则直接返回
     */
    fun resolveImageUrl(path: String?): String? {
        // Null, empty or whitespace-only paths give null, which the preload methods treat as no
        // image.
        if (path.isNullOrBlank()) return null
        return if (path.startsWith("http://") || path.startsWith("https://")) {
            path
        } else {
            try {
                // Plain concatenation: a base without a trailing slash and a path without a
                // leading one run together.
                BASE_URL + path
            } catch (e: Exception) {
                Log.e(TAG, "resolveImageUrl failed: $path", e)
                null
            }
        }
    }

    /**
     * 批量预加载图片（在 IO 线程执行）
     */
    suspend fun preloadImages(context: Context, events: List<EventItem>) {
        withContext(Dispatchers.IO) {
            for (event in events) {
                val fullUrl = resolveImageUrl(event.background)
                // The check and the later put are separate steps, so two overlapping preloads can
                // download the same image twice.
                if (fullUrl != null && imageCache.get(fullUrl) == null) {
                    try {
                        @Suppress("DEPRECATION")
                        val url = URL(fullUrl)
                        // use closes the stream even if decoding throws; undecodable data gives
                        // null, which is not cached, so it is tried again on the next preload.
                        val bitmap = url.openStream().use { inputStream ->
                            BitmapFactory.decodeStream(inputStream)
                        }
                        if (bitmap != null) {
                            imageCache.put(fullUrl, bitmap)
                            Log.d(TAG, "预加载图片成功: $fullUrl")
                        }
                    } catch (e: Exception) {
                        // A failed image is only logged, and the loop goes on with the next event.
                        Log.e(TAG, "预加载图片失败: $fullUrl, ${e.message}")
                    }
                }
            }
        }
    }

    /**
     * 单独预加载一张图片
     */
    suspend fun preloadOneImage(context: Context, event: EventItem) {
        withContext(Dispatchers.IO) {
            // Returns without work when the event has no image path or its image is already
            // cached.
            val fullUrl = resolveImageUrl(event.background) ?: return@withContext
            if (imageCache.get(fullUrl) != null) return@withContext

            try {
                @Suppress("DEPRECATION")
                val url = URL(fullUrl)
                val bitmap = url.openStream().use { inputStream ->
                    BitmapFactory.decodeStream(inputStream)
                }
                if (bitmap != null) {
                    imageCache.put(fullUrl, bitmap)
                }
            } catch (e: Exception) {
                Log.e(TAG, "单个图片加载失败: $fullUrl, ${e.message}")
            }
        }
    }
}
