/*
 * Loads a month's calendar days and a day's matters from the remote API, and falls back to a
 * SharedPreferences cache whenever the user is not logged in, the call throws or the reply is not
 * a success. Each public entry point first initialises RetrofitClient and AppPreferences, reads
 * the token and userId, and only then calls a private fetcher that uses RetrofitClient.api. A
 * successful fetch is written to a cache key built from the month or time string, and the cache
 * readers later read that same key. Adding a matter and updating a day view send a request and
 * return Unit, so callers get no result or failure back.
 */
package com.talvalor.calendarlibrary.respository

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.talvalor.calendarlibrary.api.AppPreferences
import com.talvalor.calendarlibrary.api.RetrofitClient
import com.talvalor.calendarlibrary.entity.CalendarDay
import com.talvalor.calendarlibrary.entity.Matter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds no state of its own; all persisted data lives in the PREFS_NAME preferences file, so
 * separate instances share one cache.
 */
class CalendarRepository {
    /**
     * 按月份查询日历列表（自带缓存兜底）
     */
    suspend fun getCalendarDataByMonth(context: Context, queryMonth: String): List<CalendarDay> =
        withContext(Dispatchers.IO) {
            try {
                // Both singletons are set up before anything reads credentials; the private
                // fetchers assume this has already happened.
                RetrofitClient.init(context.applicationContext)
                AppPreferences.init(context)
                var token = AppPreferences.getToken()
                var userId = AppPreferences.getUserId()
                Log.d(TAG, "当前用户userId=$userId")
                // An empty token or a userId of -1 counts as logged out.
                if (token.isEmpty() || userId ==-1){
                    // The toast is posted on the Main dispatcher because this block otherwise runs
                    // on IO.
                    withContext(Dispatchers.Main) {
                        Toast.makeText(context, "当前未登录，请先到APP内进行登录", Toast.LENGTH_SHORT).show()
                    }
                    // The cached list becomes the result of the whole withContext block, so a
                    // logged-out user still sees the last data stored for that month.
                    return@withContext getCachedCalendarData(context, queryMonth)
                }
                // Overload resolution picks the private fetcher by its Int and String arguments;
                // its queryType default is not passed on.
                getCalendarDataByMonth(context,userId, token, queryMonth)
            } catch (e: Exception) {
                Log.e(TAG, "网络请求失败: ${e.message}")
                // This catch covers failures in init or preference reads; the private fetcher
                // already catches its own network errors.
                getCachedCalendarData(context, queryMonth)
            }
        }
    /**
     * 按月份查询日历列表
     */
    private suspend fun getCalendarDataByMonth(context: Context, userId:Int, token:String, queryMonth: String,queryType: Int = 2): List<CalendarDay> =
        withContext(Dispatchers.IO) {
            try {
                // 把 queryMonth 字符串组装到 JSON 对象里即可
                val jsonBody = JSONObject().apply {
                    put("userId",userId)
                    put("queryMonth",queryMonth)
                }
                Log.d(TAG,"userId: $userId--- queryMonth: $queryMonth")

                // userId and token go to the API method as separate arguments, and userId is also
                // repeated inside the JSON body.
                val response = RetrofitClient.api.getCalendarList(userId, token, jsonBody)
                val calResponse = response.body()
                Log.d(TAG,"返回结果: ${calResponse?.data}")
                // All three checks must pass. For example, HTTP 200 with a body code of 500 still
                // falls through to the cache.
                if (response.isSuccessful && calResponse != null && calResponse.code == 200) {
                    val data = calResponse.data
                    // An empty server list is never cached, so a month that previously held days
                    // keeps its old cache and returns it instead of an empty list.
                    if (data.isEmpty()) return@withContext getCachedCalendarData(context, queryMonth)
                    // The data is saved before it is returned, so a later offline read of the same
                    // month gets this exact list.
                    backupCalendarData(context, queryMonth, data)
                    data
                } else {
                    getCachedCalendarData(context, queryMonth)
                }
            } catch (e: Exception) {
                Log.e(TAG, "网络请求失败: ${e.message}")
                getCachedCalendarData(context, queryMonth)
            }
        }
    /**
     * 获取指定日期的待办数据
     */
    suspend fun getMatterDataByDay(context: Context, queryTime: String): List<Matter> =
        withContext(Dispatchers.IO) {
            try {
                RetrofitClient.init(context.applicationContext)
                AppPreferences.init(context)
                var token = AppPreferences.getToken()
                var userId = AppPreferences.getUserId()
                if (token.isEmpty() || userId ==-1){
                    withContext(Dispatchers.Main) {
                        Toast.makeText(context, "当前未登录，请先到APP内进行登录", Toast.LENGTH_SHORT).show()
                    }
                    return@withContext getCachedMatterData(context, queryTime)
                }
                // Credentials are read fresh on every call rather than kept in the repository.
                getMatterData(context,userId, token, queryTime)
            } catch (e: Exception) {
                Log.e(TAG, "网络请求失败: ${e.message}")
                getCachedMatterData(context, queryTime)
            }
        }
    /**
     * 获取指定日期的待办数据
     */
    private suspend fun getMatterData(context: Context, userId:Int, token:String, queryTime: String): List<Matter> =
        withContext(Dispatchers.IO) {
            try {
                // 把 queryTime 字符串组装到 JSON 对象里
                val jsonBody = JSONObject().apply {
                    put("userId",userId)
                    put("queryTime",queryTime)
                }
                Log.d(TAG,"userId: $userId--- queryTime: $queryTime")

                val response = RetrofitClient.api.getMatterList(userId, token, jsonBody)
                val matterResponse = response.body()
                Log.d(TAG,"返回结果: ${matterResponse?.data}")
                // Same success rule as the calendar path: HTTP success, a non-null body and code
                // 200.
                if (response.isSuccessful && matterResponse != null && matterResponse.code == 200) {
                    val data = matterResponse.data
                    // Unlike the calendar path, this saves an empty list too, so a later cache
                    // read for this queryTime returns empty.
                    backupMatterData(context, queryTime, data)
                    data
                } else {
                    getCachedMatterData(context, queryTime)
                }
            } catch (e: Exception) {
                Log.e(TAG, "网络请求失败: ${e.message}")
                getCachedMatterData(context, queryTime)
            }
        }

    /**
     * 添加日程
     */
    suspend fun addMatter(context: Context, title: String, time: String) = withContext(Dispatchers.IO) {
        try {
            RetrofitClient.init(context.applicationContext)
            AppPreferences.init(context)
            var token = AppPreferences.getToken()
            var userId = AppPreferences.getUserId()
            // When logged out, the method returns Unit after the toast and no request is sent.
            if (token.isEmpty() || userId ==-1){
                withContext(Dispatchers.Main) {
                    Toast.makeText(context, "当前未登录，请先到APP内进行登录", Toast.LENGTH_SHORT).show()
                }
                return@withContext
            }
            // 组装日程添加的 JSON 对象
            val jsonBody = JSONObject().apply {
                put("userId",userId)
                put("title",title)
                put("startTime",time)
                put("typeId",1)
                val repeat = JSONObject().apply {
                    put("type",0)
                    // repeatDays reuses the same time string that is sent as startTime.
                    put("repeatDays",time)
                }
                put("matterRepeat",repeat)
            }

            // The response is discarded, and no matter cache is touched, so the new item appears
            // only after the next successful getMatterDataByDay for that time.
            RetrofitClient.api.addMatter(userId,token,jsonBody)
        } catch (e: Exception) {
            Log.e(TAG, "网络请求失败: ${e.message}")
        }
    }
    /**
     * 更新日程状态
     */
    suspend fun updateDayView(context: Context, viewItemId: Int, time: String, status: Int) = withContext(Dispatchers.IO) {
        try {
            RetrofitClient.init(context.applicationContext)
            AppPreferences.init(context)
            val token = AppPreferences.getToken()
            val userId = AppPreferences.getUserId()
            if (token.isEmpty() || userId == -1) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(context, "当前未登录，请先到APP内进行登录", Toast.LENGTH_SHORT).show()
                }
                return@withContext
            }

            val body = JSONObject().apply {
                put("userId", userId)
                put("viewItemId", viewItemId)
                put("time", time)
                put("status", status)
                put("type", "matter")
            }
            Log.d(TAG, "updateDayView: userId=$userId, viewItemId=$viewItemId, time=$time, status=$status")
            // Only the message is logged; the status code is not checked, and the cached matter
            // lists keep the old status until they are fetched again.
            val response = RetrofitClient.api.updateDayView(userId, token, body)
            val result = response.body()
            Log.d(TAG, "updateDayView 返回结果: ${result?.msg}")
        } catch (e: Exception) {
            Log.e(TAG, "updateDayView 请求失败: ${e.message}")
        }
    }

    /** 日历列表缓存（按月份，查询日历列表时走这里） */
    fun getCachedCalendarData(context: Context, queryMonth: String):
            List<CalendarDay> {
        val prefs = context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE)
        // Only the month's own cache is read: a month never cached gives an empty list, never
        // the days of the month backed up last (KEY_TASKS).
        val jsonString = prefs.getString(calendarCacheKey(queryMonth),null) ?: return emptyList()
        return try {
            // A null parse result and malformed JSON both end as an empty list, so callers never
            // receive null.
            JSON.parseArray(jsonString, CalendarDay::class.java) ?: emptyList()
        } catch (e: Exception) {
            Log.e(TAG, "读取日历缓存失败: ${e.message}")
            emptyList()
        }
    }
    /** 待办列表缓存（按时间，查询待办列表时走这里） */
    fun getCachedMatterData(context: Context, queryTime: String): List<Matter> {
        // The key is "matter_data_" followed by queryTime, so the time string must match the one
        // used when the data was saved.
        val jsonString = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(matterCacheKey(queryTime), null) ?: return emptyList()
        return try {
            JSON.parseArray(jsonString, Matter::class.java) ?: emptyList()
        } catch (e: Exception) {
            Log.e(TAG, "读取待办缓存失败: ${e.message}")
            emptyList()
        }
    }
    /** 备份日历列表到 SP */
    private fun backupCalendarData(context: Context, queryMonth: String, days: List<CalendarDay>) {
        // Guards direct callers as well, since the fetcher already skips empty lists before
        // calling this.
        if (days.isEmpty()) return
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // The list is serialised once, and the same string is written to both the per-month key
        // and KEY_TASKS.
        val jsonString = JSON.toJSONString(days)
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so an immediate cache read in the same process sees the new value.
        prefs.edit()
            .putString(calendarCacheKey(queryMonth), jsonString) // 按月份存日历缓存
            .putString(KEY_TASKS, jsonString) // 同时存一份到不区分月份的 key
            .apply()
    }
    /** 备份待办列表到 SP */
    private fun backupMatterData(context: Context, queryTime: String, matters: List<Matter>) {
        // There is no empty check here, so an empty list replaces any earlier cache for this time.
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val jsonString = JSON.toJSONString(matters)
        prefs.edit().putString(matterCacheKey(queryTime), jsonString).apply()
    }
    /** 日历列表缓存的 key（按月份区分缓存） */
    private fun calendarCacheKey(queryMonth: String): String = "$KEY_CALENDAR_PREFIX$queryMonth"
    /** 待办列表缓存的 key（按时间区分缓存） */
    private fun matterCacheKey(queryTime: String): String = "$KEY_MATTER_PREFIX$queryTime"
    companion object {
        /**
         * All cache entries for both calendars and matters share this one private preferences
         * file.
         */
        private const val PREFS_NAME = "widget_calendar_data"
        /**
         * Holds whichever month was backed up last; nothing in this class reads it back.
         */
        private const val KEY_TASKS = "calendar_data"
        /**
         * For a month string m, the calendar key is "calendar_data_" + m.
         */
        private const val KEY_CALENDAR_PREFIX = "calendar_data_"
        private const val KEY_MATTER_PREFIX = "matter_data_"
        /**
         * Internal visibility lets other classes in the same module log under the same tag.
         */
        internal const val TAG = "MyCalendar"
    }
}
