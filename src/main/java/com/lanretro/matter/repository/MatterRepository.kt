/*
 * Fetches the current user's matter list from a remote API, keeps a JSON copy in shared
 * preferences, and sends completion changes and new entries back. Each public suspend method
 * switches to the IO dispatcher, initializes RetrofitClient and AppPreferences with the given
 * context, then reads the token and user id before any request; a blank token or a user id of -1
 * stops the call. getMatterData writes each successful list through backupData, and getCachedData
 * reads that same stored string back, so the cache changes only after a successful fetch. Failures
 * are logged and turned into a cached list, null or no result.
 */
package com.lanretro.matter.repository

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.alibaba.fastjson.JSONObject
import com.lanretro.matter.api.AppPreferences
import com.lanretro.matter.api.RetrofitClient
import com.lanretro.matter.entity.MatterItem
import com.lanretro.matter.entity.MatterUpdateResponse
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MatterRepository {

    companion object {
        /**
         * The preference file and key below are shared by backupData and getCachedData; renaming
         * either leaves any list already stored unreachable.
         */
        private const val PREFS_NAME = "matter_widget_data"
        private const val KEY_MATTERS = "matters"
        private const val TAG = "MatterWidget"
    }

    // Falls back to the locally cached list when credentials are missing or the request fails.
    suspend fun getMatterData(context: Context): List<MatterItem> = withContext(Dispatchers.IO) {
        try {
            RetrofitClient.init(context)
            AppPreferences.init(context)

            val token = AppPreferences.getToken()
            val userId = AppPreferences.getUserId()

            if (token.isEmpty() || userId == -1) {
                Log.e(TAG, "token或userId无效")
                return@withContext getCachedData(context)
            }

            val request = JSONObject().apply { put("userId", userId) }
            val response = RetrofitClient.api.getMatterList(userId, token, request)
            // A failed reply (an HTTP error, or a code other than 200 as with an expired token)
            // falls back to the cached list and leaves the cache as it was.
            if (!response.isSuccessful || response.body()?.code != 200) return@withContext getCachedData(context)
            // A successful reply whose data field is null yields an empty list, which is then
            // written over the cache.
            val matters = response.body()?.data ?: emptyList()

            backupData(context, matters)
            Log.d(TAG, "获取到 ${matters.size} 条四象限数据")
            matters
        } catch (e: Exception) {
            Log.e(TAG, "getMatterData failed: ${e.message}", e)
            getCachedData(context)
        }
    }

    suspend fun updateMatterComplete(context: Context, id: Int, isComplete: Int) {
        withContext(Dispatchers.IO) {
            try {
                RetrofitClient.init(context)
                AppPreferences.init(context)
                val token = AppPreferences.getToken()
                val userId = AppPreferences.getUserId()
                if (token.isEmpty() || userId == -1) {
                    Log.e(TAG, "token或userId无效，无法更新四象限状态")
                    return@withContext
                }

                val req = JSONObject().apply {
                    put("id", id)
                    put("isComplete", isComplete)
                    // completeTime is the device's local clock formatted in the default locale,
                    // and it is sent whatever value isComplete holds.
                    put("completeTime", SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.getDefault()
                    ).format(Date()))
                }

                val response = RetrofitClient.api.updateMatter(userId, token, req)
                // Only the HTTP status decides which log line is written; the body of the reply is
                // not read.
                if (response.isSuccessful) {
                    Log.d(TAG, "四象限状态更新成功: id=$id, isComplete=$isComplete")
                } else {
                    Log.e(TAG, "四象限状态更新失败: ${response.code()} ${response.message()}")
                }
            } catch (e: Exception) {
                Log.e(TAG, "updateMatterComplete failed: ${e.message}", e)
            }
        }
    }

    suspend fun addMatterData(context: Context, req: JSONObject): MatterUpdateResponse? {
        return withContext(Dispatchers.IO) {
            try {
                RetrofitClient.init(context)
                AppPreferences.init(context)

                val token = AppPreferences.getToken()
                val userId = AppPreferences.getUserId()
                // userId is put into the caller's req before the credential check, so the caller's
                // object is changed even when the method returns null.
                req.put("userId", userId)

                if (token.isEmpty() || userId == -1) {
                    Log.e(TAG, "token或userId无效")
                    return@withContext null
                }

                // New entries go through the same updateMatter call as completion changes; body()
                // is returned as is, so an HTTP error gives null and a body with any code is
                // passed back unchecked.
                val response = RetrofitClient.api.updateMatter(userId, token, req).body()
                Log.d(TAG, "保存成功:$response")
                response
            } catch (e: Exception) {
                Log.e(TAG, "保存失败: ${e.message}", e)
                null
            }
        }
    }

    private fun backupData(context: Context, matters: List<MatterItem>) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val json = Gson().toJson(matters)
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        prefs.edit()
            .putString(KEY_MATTERS, json)
            .apply()
    }

    private fun getCachedData(context: Context): List<MatterItem> {
        return try {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val json = prefs.getString(KEY_MATTERS, null)

            if (!json.isNullOrEmpty()) {
                // An array type lets Gson rebuild MatterItem objects without a generic type token;
                // a stored string that fails to parse lands in the catch and yields an empty list.
                Gson().fromJson(json, Array<MatterItem>::class.java).toList()
            } else {
                Log.d(TAG, "缓存数据为空，返回空列表")
                emptyList()
            }
        } catch (e: Exception) {
            Log.e(TAG, "解析缓存数据失败: ${e.message}")
            emptyList()
        }
    }
}
