/*
 * Handles the habit widget's refresh and check-in toggle broadcasts. A refresh runs on the calling
 * thread: it clears the list factory's cache, redraws one widget or all of them, then tells the
 * list to reload. A toggle reads the habit's state from the extras and either deletes a log or
 * flips the check status through the repository on an IO coroutine. It then loads fresh data into
 * the factory and notifies the list on the main thread, while goAsync holds the broadcast open
 * until that work ends.
 */
package com.example.habit.service

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import com.alibaba.fastjson.JSONObject
import com.example.habit.HabitWidget
import com.example.habit.R
import com.example.habit.factory.HabitRemoteViewsFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HabitWidgetReceiver : BroadcastReceiver() {

    companion object { private const val TAG = "Habit" }

    private val habitRepository = HabitRepository()

    override fun onReceive(context: Context, intent: Intent) {
        Log.d(TAG, "收到 action: ${intent.action}")
        // Logs every extra for debugging; nothing is logged when the intent has no extras.
        intent.extras?.keySet()?.forEach { key ->
            Log.d(TAG, "extra $key = ${intent.extras?.get(key)}")
        }

        if (intent.action == HabitWidget.TOGGLE_ACTION) {
            handleToggle(context, intent)
        }
        if (intent.action == HabitWidget.REFRESH_ACTION) {
            Toast.makeText(context, "刷新中...", Toast.LENGTH_SHORT).show()

            val awm = AppWidgetManager.getInstance(context)

            // 拿当前 widgetId
            val appWidgetId = intent.getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
            )

            // 兜底：就算 widgetId 不存在，也尝试刷新全部实例
            val ids = if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                intArrayOf(appWidgetId)
            } else {
                // With no widget id in the intent, every placed instance of this provider is
                // refreshed instead.
                awm.getAppWidgetIds(ComponentName(context, HabitWidget::class.java))
            }

            // 清空 Factory 缓存
            HabitRemoteViewsFactory.clearCache()

            // 更新每个实例
            for (id in ids) {
                HabitWidget.updateView(context, awm, id)
            }

            // getAppWidgetIds may return an empty array when no widget is placed, and then the
            // notify call is skipped.
            if (ids.isNotEmpty()) {
                // remoteViewsFactory 对应 ListView 的 id
                awm.notifyAppWidgetViewDataChanged(ids, com.example.habit.R.id.lv_habit)
            }
        }
    }

    /**
     * Works out from the extras whether to delete today's log or send a status flip, then reloads
     * the list on success.
     */
    private fun handleToggle(context: Context, intent: Intent) {
        val logId    = intent.getLongExtra("logId", 0)
        val habitId  = intent.getLongExtra("habitId", -1L)
        val userId   = intent.getIntExtra("userId", -1)
        val date     = intent.getStringExtra("date") ?: ""
        val status   = intent.getIntExtra("status", 0)
        val dayNum   = intent.getIntExtra("dayNum", 0)
        val repeatNum= intent.getIntExtra("repeatNum", 1)

        // 未达到重复次数时视为未打卡（状态 2 保持不变）
        val newStatus = if (status != 2 && dayNum < repeatNum) 0 else status
        // Example: status 1, dayNum 3, repeatNum 3 gives newStatus 1 and keeps logId, so a nonzero
        // logId leads to a delete. Status 0, dayNum 1, repeatNum 3 gives newStatus 0 and newLogId
        // 0, so a flip is sent.
        val newLogId  = if (status != 2 && dayNum >= repeatNum) logId else 0L

        // Returns before goAsync, so the broadcast ends at once and the values computed above go
        // unused.
        if (habitId <= 0 || userId <= 0 || date.isEmpty()) return

        // Keeps the broadcast, and so the process, alive until the check-in and redraw are done.
        val pending = goAsync()
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val param = JSONObject().apply {
                    put("userId", userId)
                    put("viewItemId", habitId)
                    put("time", date)
                }

                val success = if (newLogId != 0L) {
                    habitRepository.deleteLog(context, param)
                } else {
                    // Status 2 sends no request; finally still calls finish.
                    if (newStatus == 2) return@launch
                    // The opposite of the current status is sent, so 1 becomes 0 and anything else
                    // becomes 1.
                    param["status"] = if (newStatus == 1) 0 else 1
                    habitRepository.toggleCheck(context, param)
                }

                // On failure the widget keeps showing its old data.
                if (!success) return@launch

                val newData = habitRepository.getHabitData(context)
                HabitRemoteViewsFactory.updateData(newData)

                withContext(Dispatchers.Main) {
                    val awm = AppWidgetManager.getInstance(context)
                    awm.notifyAppWidgetViewDataChanged(
                        awm.getAppWidgetIds(ComponentName(context, HabitWidget::class.java)),
                        R.id.lv_habit
                    )
                }
            } catch (e: Exception) {
                Log.e(TAG, "打卡失败", e)
            } finally {
                // Runs on every exit path, including the early returns and exceptions, so the
                // pending broadcast is always released.
                pending.finish()
            }
        }
    }
}
