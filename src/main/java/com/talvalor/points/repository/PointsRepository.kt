/*
 * Fetches a person's points list and score totals for the current day from the server, posts
 * delete and check updates, and fills a shared icon bitmap cache, all on the IO dispatcher. Each
 * call first calls AppPreferences.init with the context, then loads the token and the user, event
 * and person ids from it. When the cached event or person id is -1, the list and count calls fetch
 * a default person and store it for later calls. The list is backed up to SharedPreferences on
 * success and read back from there on failure, so callers keep showing the last non-empty list.
 */
package com.talvalor.points.repository

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import android.util.LruCache
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.talvalor.points.entity.Points
import com.talvalor.points.util.AppPreferences
import com.talvalor.points.util.RetrofitClient
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds no instance state: the icon cache, base URL and stored list live in the companion object
 * and SharedPreferences, so every instance shares them.
 */
class PointsRepository {

    /**
     * Returns today's points for the cached or default event and person. When no default person
     * exists, it shows a toast and returns an empty list without reading the backup.
     */
    suspend fun getPointsData(context: Context):List<Points> = withContext(Dispatchers.IO) {
        try {
            AppPreferences.init(context)
            val token = AppPreferences.getToken()
            val userId = AppPreferences.getUserId()
            var eventsId = AppPreferences.getEventsId()
            var personId = AppPreferences.getPersonId()
            var personName = AppPreferences.getPersonName()
            var create_userId = AppPreferences.getCreateUserId()
            val requestBody = JSONObject()
            requestBody.put("userId", userId)
            Log.d(TAG, "getPointsData-缓存的活动eventsId=$eventsId personId=$personId  userId=$userId")
            // -1 marks ids that were never saved; the default lookup's ids replace them and are
            // saved, so later calls skip this request.
            if (eventsId.toInt() == -1 || personId.toInt() == -1){
                val defaultResponse = RetrofitClient.api.appDefaultPerson(userId,token,requestBody)
                val data = defaultResponse.body()?.data

                if (data == null){
                    // A toast has to be shown on the main thread, hence the switch away from IO
                    // here.
                    withContext(Dispatchers.Main) {
                        Toast.makeText(context, "请先创建活动以及活动人员", Toast.LENGTH_SHORT).show()
                    }
                    return@withContext emptyList()
                }
                Log.d(TAG, "默认活动返回数据=${defaultResponse.body()}")
                eventsId = data.eventsId
                personId = data.id
                personName = data.name
                create_userId = data.userId
                AppPreferences.saveEventInfo(eventsId,personId,personName,create_userId)
            }
            val calendar = Calendar.getInstance()
            //获取当天的日期
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH) + 1 // 月份从0开始，需要+1
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            // Zero-pads the date sent as queryDay; e.g. month index 2 plus 1 and day 5 give
            // "-03-05" after the four-digit year.
            val formattedDate = String.format("%04d-%02d-%02d", year, month, day)

            requestBody.put("eventsId", eventsId)
            requestBody.put("personId", personId)
            requestBody.put("queryDay", formattedDate)
            Log.d(TAG, "请求参数=$requestBody")
            val response = RetrofitClient.api.appPointsList(userId,token,requestBody)
            Log.d(TAG, "返回数据=${response.body()?.data}")
            // A failed reply (no body or no data) gives the last backed-up list, as a thrown
            // request does below, so the widget keeps its last data.
            val points = response.body()?.data ?: return@withContext getCachedData(context)
            // Empty lists are not written (see backupData), so the backup still holds the last
            // non-empty list.
            backupData(context, points)

            // 返回成功结果
            response.body()?.data ?: emptyList()
        }catch (e: Exception){
            // 错误处理
            Log.d(TAG, "接口请求失败=${e.message}")
            // Any failure gives the last backed-up list, so the widget keeps its last data.
            getCachedData(context)
        }

    }

    /**
     * Returns the server's count object for today. If the default lookup finds nothing, the reply
     * has no data, or a call throws, the result is the request body itself, holding userId plus
     * whatever ids and queryDay were put before that point.
     */
    suspend fun appPointsCount(context: Context): JSONObject =  withContext(Dispatchers.IO){
        var pointsCount= JSONObject();
        try {
            AppPreferences.init(context)
            val token = AppPreferences.getToken()
            val userId = AppPreferences.getUserId()
            var eventsId = AppPreferences.getEventsId()
            var personId = AppPreferences.getPersonId()
            var personName = AppPreferences.getPersonName()
            var create_userId = AppPreferences.getCreateUserId()
            pointsCount.put("userId", userId)
            Log.d(TAG, "appPointsCount-缓存的活动eventsId=$eventsId personId=$personId  userId=$userId")
            if (eventsId.toInt() == -1 || personId.toInt() == -1){
                // Sends the partly filled pointsCount, holding only userId so far, as the
                // default-person request body.
                val defaultResponse = RetrofitClient.api.appDefaultPerson(userId,token,pointsCount)
                val data = defaultResponse.body()?.data
                Log.d(TAG, "默认活动返回数据=${defaultResponse.body()}")
                if (data == null){
                    withContext(Dispatchers.Main) {
                        Toast.makeText(context, "请先创建活动以及活动人员", Toast.LENGTH_SHORT).show()
                    }

                   return@withContext pointsCount
                }
                eventsId = data.eventsId
                personId = data.id
                personName = data.name
                create_userId = data.userId
                AppPreferences.saveEventInfo(eventsId,personId,personName,create_userId)
            }
            val calendar = Calendar.getInstance()
            //获取当天的日期
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH) + 1 // 月份从0开始，需要+1
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            val formattedDate = String.format("%04d-%02d-%02d", year, month, day)

            pointsCount.put("eventsId", eventsId)
            pointsCount.put("personId", personId)
            pointsCount.put("queryDay", formattedDate)
            val response = RetrofitClient.api.appPointsCount(userId,token,pointsCount)
            Log.d(TAG, "统计分数返回数据=${response.body()?.data}")
            response.body()?.data?.let {
                // Swaps in the server's object, so the request fields are not part of a successful
                // result.
                pointsCount = it
            }
        }catch (e: Exception){
            // 错误处理
            Log.d(TAG, "统计分数接口请求失败=${e.message}")
        }
        return@withContext pointsCount
    }
    /**
     * True only when HTTP succeeds and the body code is 200; a thrown request gives false.
     */
    suspend fun deleteLog(context: Context, jsonObject: JSONObject): Boolean = withContext(Dispatchers.IO) {
        var success = false
        try {
            AppPreferences.init(context)
            val token = AppPreferences.getToken()
            val userId = AppPreferences.getUserId()
            val response = RetrofitClient.api.deleteLog(userId,token,jsonObject)
            Log.d(TAG, "更新数据返回结果：$response")
            success = response.isSuccessful && response.body()?.code == 200
        }catch (e: Exception) {
            Log.d(TAG, "接口请求失败=${e.message}")
        }
        success
    }

    /**
     * Writes the resolved ids back into the caller's jsonObject before sending, so the caller's
     * object is changed by this call.
     */
    suspend fun toggleCheck(context: Context, jsonObject: JSONObject): Boolean = withContext(Dispatchers.IO) {
        try {
            AppPreferences.init(context)
            val token = AppPreferences.getToken()
            val tokenUserId = AppPreferences.getUserId()

            // 优先使用外部传入的ID，兜底使用缓存ID
            val requestUserId = jsonObject.getIntValue("userId").takeIf { it > 0 } ?: tokenUserId
            val requestEventsId = jsonObject.getLong("eventsId")?.takeIf { it > 0 } ?: AppPreferences.getEventsId()
            val requestPersonId = jsonObject.getLong("personId")?.takeIf { it > 0 } ?: AppPreferences.getPersonId()

            // 必要参数校验，避免无意义请求
            if (requestUserId <= 0 || requestEventsId <= 0 || requestPersonId <= 0) {
                Log.e(TAG, "更新数据失败：参数无效 userId=$requestUserId eventsId=$requestEventsId personId=$requestPersonId")
                return@withContext false
            }

            jsonObject.put("userId", requestUserId)
            jsonObject.put("eventsId", requestEventsId)
            jsonObject.put("personId", requestPersonId)

            Log.d(TAG, "更新数据：$jsonObject")
            // The resolved user id, which may come from the caller rather than from preferences,
            // is passed as the call's user argument.
            val response = RetrofitClient.api.toggleCheck(requestUserId, token, jsonObject)
            val rawCode = response.body()?.code
            val success = response.isSuccessful && rawCode == 200

            Log.d(TAG, "更新数据返回结果：httpCode=${response.code()} body=${response.body()}")
            if (!success) {
                Log.e(TAG, "更新数据失败：httpCode=${response.code()} code=$rawCode msg=${response.body()?.msg}")
            }

            success
        }catch (e: Exception) {
            // 错误处理
            Log.d(TAG, "接口请求失败=${e.message}")
            false
        }
    }

    /**
     * Loads each point's icon into iconCache unless it is already there. Points without iconUrl
     * are skipped, and a failed download or undecodable image is only logged and not cached, so it
     * is tried again on the next call. The context parameter is not read.
     */
    suspend fun preloadIcons(context: Context, points: List<Points>) {
        withContext(Dispatchers.IO) {
            points.forEach {
                //如果iconUrl为空，则不加载
                it.iconUrl ?: return@forEach
                //需要加载的URL
                val iconUrl  = URL + it.iconUrl
                Log.d(TAG, "获取图片：$iconUrl")
                // 先检查缓存
                if (iconCache.get(iconUrl) == null) {
                    // 缓存未命中，尝试加载
                    try {
                        val url = java.net.URL(iconUrl)
                        url.openStream().use { inputStream ->
                            val bitmap = BitmapFactory.decodeStream(inputStream)
                            if (bitmap != null) {
                                iconCache.put(iconUrl, bitmap)
                            }
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "图标加载失败: $iconUrl")
                    }
                }
            }
        }
    }

    /**
     * Same steps as preloadIcons for a single point; return@withContext leaves early when iconUrl
     * is null.
     */
    suspend fun preloadOneIcons(context: Context, point: Points) {
        withContext(Dispatchers.IO) {
            //如果iconUrl为空，则不加载
            point.iconUrl ?: return@withContext
            //需要加载的URL
            val iconUrl  = URL + point.iconUrl

            // 先检查缓存
            if (iconCache.get(iconUrl) == null) {
                // 缓存未命中，尝试加载
                try {
                    val url = java.net.URL(iconUrl)
                    url.openStream().use { inputStream ->
                        val bitmap = BitmapFactory.decodeStream(inputStream)
                        if (bitmap != null) {
                            iconCache.put(iconUrl, bitmap)
                        }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "图标加载失败: $iconUrl")
                }
            }
        }
    }
    /**
     * A missing key gives null and so an empty list; a parse error is caught and also gives an
     * empty list.
     */
    private fun getCachedData(context: Context): List<Points> = try {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_TASKS, null)
            ?.let { JSON.parseArray(it, Points::class.java) } ?: emptyList()
    } catch (e: Exception) {
        Log.e(TAG, "读取缓存失败: ${e.message}")
        emptyList()
    }

    private fun backupData(context: Context, points: List<Points>) {
        // Skipping empty lists keeps the previous backup available to getCachedData.
        if (points.isEmpty()) return

        // 将数据序列化为 JSON 字符串存储
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val jsonData = JSON.toJSONString(points)

        prefs.edit().putString(KEY_TASKS, jsonData).apply()
    }


    companion object {
        private const val PREFS_NAME = "points_widget_data"
        private const val KEY_TASKS = "points_data"
        /**
         * Shared across all instances. LruCache without a sizeOf override counts each bitmap as
         * one, so at most 50 icons stay and the least recently used is evicted.
         */
        val iconCache = LruCache<String, Bitmap>(50) // 缓存50个图标
        /**
         * Read once when the companion object is initialised, so a URL stored later is not used by
         * the icon loads.
         */
        val URL = AppPreferences.getUrl()
        @JvmField
        internal val TAG = "Points"
    }
}
