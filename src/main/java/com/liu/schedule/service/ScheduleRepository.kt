/*
 * Fetches schedule items from a remote API and submits check-status changes, using a token and
 * user id read from the "AppPrefs" SharedPreferences, with AppPreferences defaults as fallback.
 * getScheduleData sends the user id and a date to the API. The date is today's date unless a
 * stored "time" string overrides it. Any non-empty result is cached via backupData before it is
 * returned. changeScheduleData turns a ScheduleLog into a JSON body and sends it. Both suspend
 * functions switch to the IO dispatcher and only log exceptions, so callers get an empty list or
 * nothing rather than an error.
 */
package com.liu.schedule.service

import android.content.Context
import android.util.Log
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.liu.schedule.api.AppPreferences
import com.liu.schedule.api.RetrofitClient
import com.liu.schedule.entity.CommonResponse
import com.liu.schedule.entity.ScheduleItem
import com.liu.schedule.entity.ScheduleLog

import java.util.Calendar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ScheduleRepository {

    companion object {
        /**
         * Cache file and key written by backupData, kept apart from the "AppPrefs" file that holds
         * the credentials.
         */
        private const val PREFS_NAME = "widget_data"
        private const val KEY_TASKS = "schedules_data"
        const val TAG = "MySchedule"
    }

    // 获取数据（运行在 IO 线程）
    suspend fun getScheduleData(context: Context): List<ScheduleItem> = withContext(Dispatchers.IO) {
        return@withContext try {
            // 1. 准备参数
            val sharedPrefs = context.getSharedPreferences(
                "AppPrefs",
                Context.MODE_PRIVATE
            )
            val token = sharedPrefs.getString(
                "user_token",
                null
            ) ?: AppPreferences.DEFAULT_TOKEN

            // getInt cannot return null, so -1 marks a missing id and is then replaced by the
            // default.
            var userId = sharedPrefs.getInt(
                "user_id",
                -1
            )
            if (userId == -1){
                userId = AppPreferences.DEFAULT_USER_ID
            }
            // Toast must be shown on the main thread, hence the switch. The return leaves the
            // outer withContext with an empty list, so no request is made.
            if (token.isEmpty()||userId == -1){
                withContext(Dispatchers.Main) {
                    Toast.makeText(
                        context,
                        "当前未登录，请先到APP内进行登录",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                return@withContext emptyList()
            }
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            // Calendar.MONTH is zero-based: January yields 0 and becomes 1. The format pads it to
            // two digits, as in "-01-".
            val month = calendar.get(Calendar.MONTH) + 1
            val day = calendar.get(Calendar.DAY_OF_MONTH)

            var time = String.format("%04d-%02d-%02d", year, month, day)

            // A stored "time" value replaces today's date as is, with no format check.
            val widgetTime = sharedPrefs.getString("time", null)
            if (widgetTime != null) {
                time = widgetTime
            }

            // 2. 构建 JsonObject
            val json = JSONObject()
            json.put("userId", userId)
            json.put("time", time)

            // 打印请求参数，方便调试
            Log.d(TAG, "userId: ${userId}--- time: ${time}")
            // 调用 API
            val response = RetrofitClient.api.getScheduleList(userId, token, json)
            Log.d(TAG, "返回结果: $response")

            // 存入缓存
            backupData(context, response.body()?.data ?: emptyList())
            response.body()?.data ?: emptyList()
        } catch (e: Exception) {
            Log.e(TAG, "网络请求失败: ${e.message}")
            // On any exception the caller gets an empty list and the cache is left unchanged.
            emptyList()
        }
    }

    // 提交数据（运行在 IO 线程）
    suspend fun changeScheduleData(context: Context, scheduleLog: ScheduleLog) {
        withContext(Dispatchers.IO){
            try {
                // 1. 准备Token
                val sharedPrefs = context.getSharedPreferences(
                    "AppPrefs",
                    Context.MODE_PRIVATE
                )
                val token = sharedPrefs.getString(
                    "user_token",
                    null
                ) ?: AppPreferences.DEFAULT_TOKEN

                var userId = sharedPrefs.getInt(
                    "user_id",
                    -1
                )
                if (userId == -1) {
                    userId = AppPreferences.DEFAULT_USER_ID
                }

                //创建JSON
                val json = JSONObject()
                var updateJson = ""
                // An id of 0 sends only time, scheduleId and status. Any other id is also sent as
                // "id".
                if (scheduleLog.id == 0 ) {
                    json.put("time", scheduleLog.time)
                    json.put("scheduleId", scheduleLog.scheduleId)
                    json.put("status", scheduleLog.status)
                    updateJson = json.toJSONString()
                    Log.d(TAG, "更新参数: $updateJson")
                } else {
                    json.put("id", scheduleLog.id)
                    json.put("time", scheduleLog.time)
                    json.put("scheduleId", scheduleLog.scheduleId)
                    json.put("status", scheduleLog.status)
                    updateJson = json.toJSONString()
                    Log.d(TAG, "更新参数: $updateJson")
                }

                // 2. 调用API
                val response = RetrofitClient.api.toggleCheck(userId, token, json)
                // The response's string form is parsed as a CommonResponse. A parse failure lands
                // in the catch below, like a network error.
                val result = JSON.parseObject(response.toString(), CommonResponse::class.java)
                val code = result.code

                Log.d(TAG, "更新返回结果: $response")

            } catch (e: Exception) {
                // Failures are only logged, so the caller cannot tell whether the change was
                // saved.
                Log.e(TAG, "网络请求失败: ${e.message}")
            }
        }
    }

    /**
     * Replaces the cached list with its fastjson serialization. apply() writes in the background,
     * and an empty list returns early without touching the cache.
     */
    fun backupData(context: Context, tasks: List<ScheduleItem>) {
        if (tasks.isEmpty()) {
            // 数据为空时不覆盖旧缓存
            return
        }

        // 1. 初始化 prefs
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        // 2. 序列化为 JSON 字符串
        val jsonString = JSON.toJSONString(tasks)

        // 3. 存入
        prefs.edit().putString(KEY_TASKS, jsonString).apply()
    }

}
