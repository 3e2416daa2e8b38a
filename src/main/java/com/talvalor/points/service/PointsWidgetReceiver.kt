/*
 * Handles the widget's two broadcast actions. A toggle broadcast opens ScoreDialogActivity with
 * the tapped row's extras, and a refresh broadcast clears the factory cache, redraws the widgets
 * and tells their list to reload. A second path starts at handleToggle. It takes the event and
 * person ids from AppPreferences, or fetches and stores them first, and then performToggle sends a
 * delete or a check-in through PointsRepository. After a successful request, performToggle pushes
 * fresh data into PointsRemoteViewsFactory and notifies every widget's list on the main thread.
 */
package com.talvalor.points.service

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast

import com.alibaba.fastjson.JSONObject
import com.talvalor.points.PointWidget
import com.talvalor.points.R
import com.talvalor.points.factory.PointsRemoteViewsFactory
import com.talvalor.points.repository.PointsRepository
import com.talvalor.points.util.AppPreferences
import com.talvalor.points.util.RetrofitClient

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PointsWidgetReceiver : BroadcastReceiver() {
    private val pointsRepository = PointsRepository()

    companion object {
        private const val TAG = "Points"
    }

    /**
     * The two action checks are separate ifs, so an intent with any other action is only logged.
     */
    override fun onReceive(context: Context, intent: Intent) {
        Log.d(TAG, "收到 action: ${intent.action}")
        // Logs every extra. When the intent has no extras, the safe calls skip the loop.
        intent.extras?.keySet()?.forEach { key ->
            Log.d(TAG, "extra $key = ${intent.extras?.get(key)}")
        }

        if (intent.action == PointWidget.TOGGLE_ACTION) {
            // Missing extras default to userId 0, position -1, pointsId 0 and status 0, while date
            // and score may be null and are passed on unchanged.
            val userId = intent.getIntExtra("userId", 0)
            val position = intent.getIntExtra("position",-1)
            val date = intent.getStringExtra("date")
            val score = intent.getStringExtra("score")
            val pointsId = intent.getLongExtra("pointsId",0L)
            val status   = intent.getIntExtra("status", 0)

            // A receiver context is not an Activity, so NEW_TASK is needed to start one. The date
            // is forwarded under the key "day", so the dialog must read that key.
            val activityIntent = Intent(context, ScoreDialogActivity::class.java).apply {
                // Widget 容器内启动 Activity
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                putExtra("position", position)
                putExtra("day", date)
                putExtra("score", score)
                putExtra("pointsId", pointsId)
                putExtra("userId",userId)
                putExtra("status", status)
            }
            context.startActivity(activityIntent)
        }

        if (intent.action == PointWidget.REFRESH_ACTION) {
            Toast.makeText(context, "刷新中...", Toast.LENGTH_SHORT).show()
            val appWidgetManager = AppWidgetManager.getInstance(context)

            // 优先精准刷新触发点击的这个实例
            val appWidgetId = intent.getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
            )
            // If the broadcast carries widget id 7, only widget 7 is redrawn. Without an id, every
            // placed instance of the PointWidget provider is redrawn.
            val widgetIds = if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                intArrayOf(appWidgetId)
            } else {
                // 兜底全量刷新
                appWidgetManager.getAppWidgetIds(
                    ComponentName(context, PointWidget::class.java)
                )
            }

            // The cache is cleared before the redraw and notify calls below, so they run against
            // an empty factory cache.
            PointsRemoteViewsFactory.clearCache()

            for (widgetId in widgetIds) {
                PointWidget.updateView(context, appWidgetManager, widgetId)
            }

            // The array is empty when no widget is placed, and then no notify or header update is
            // sent.
            if (widgetIds.isNotEmpty()){
                appWidgetManager.notifyAppWidgetViewDataChanged(widgetIds, R.id.lv_points)
                PointWidget.showTopData(context, appWidgetManager,widgetIds)
            }
        }
    }

    /**
     * Unlike onReceive, this path reads score as a Long and uses -1 as the default for the missing
     * ids.
     */
    private fun handleToggle(context: Context, intent: Intent) {
        val logId = intent.getLongExtra("logId", -1L)
        val pointsId = intent.getLongExtra("pointsId", -1L)
        val score = intent.getLongExtra("score", -1L)
        val userId = intent.getIntExtra("userId", -1)
        val date = intent.getStringExtra("date") ?: ""
        val status = intent.getIntExtra("status", 0)

        // The preferences must be initialised before eventsId and personId are read.
        AppPreferences.init(context)
        var eventsId = AppPreferences.eventsId
        var personId = AppPreferences.personId

        if (eventsId == -1L || personId == -1L) {
            // 异步拉取默认活动，再执行打卡
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    val json = JSONObject().apply { put("userId", userId) }
                    val token = AppPreferences.getToken()
                    val resp = RetrofitClient.getApi()
                        .appDefaultPerson(userId, token, json, )
                        .body()

                    // Null when the response has no body or no data, and then only an error is
                    // logged.
                    val defaultPerson = resp?.data
                    if (defaultPerson != null) {
                        eventsId = defaultPerson.eventsId
                        personId = defaultPerson.id
                        // Saving the ids means that later toggles skip this fetch.
                        AppPreferences.saveEventInfo(
                            eventsId,
                            personId,
                            defaultPerson.name,
                            defaultPerson.userId
                        )
                        Log.d(TAG, "handleToggle-获取到默认活动eventsId=$eventsId personId=$personId")
                        // 拿到默认活动 ID 后继续执行打卡
                        performToggle(context, logId, pointsId, score, userId, date, status, eventsId, personId)
                    } else {
                        Log.e(TAG, "无法获取默认活动信息")
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "获取默认活动信息失败", e)
                }
            }
            return
        }

        // Returns without a request for a missing event, a userId of 0 or less, or an empty date.
        if (eventsId <= 0 || userId <= 0 || date.isEmpty()) {
            return
        }

        performToggle(context, logId, pointsId, score, userId, date, status, eventsId, personId)
    }

    private fun performToggle(
        context: Context,
        logId: Long,
        pointsId: Long,
        score: Long,
        userId: Int,
        date: String,
        status: Int,
        eventsId: Long,
        personId: Long
    ) {
        // The work runs on IO in GlobalScope, so it is not tied to the receiver's lifetime.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val json = JSONObject().apply {
                    put("userId", userId)
                    put("eventsId", eventsId)
                    put("personId", personId)
                    put("pointsId", pointsId)
                    put("score", score)
                    put("time", date)
                }

                // Only a logId of exactly 0 reaches the check-in branch. Any other value,
                // including -1, deletes the log.
                val result = if (logId != 0L) {
                    // 取消打卡
                    pointsRepository.deleteLog(context, json)
                } else {
                    // Status 2 ends the coroutine with no request and no refresh.
                    if (status == 2) return@launch  // 不可用
                    // Flips the state: a status of 1 is sent as 0, and any other status is sent as
                    // 1.
                    json.put("status",if(status == 1)0 else 1)
                    // 新增打卡或补打卡
                    pointsRepository.toggleCheck(context,json)
                }

                // A false result leaves the factory data and the widgets unchanged.
                if (result) {
                    val data = pointsRepository.getPointsData(context)
                    PointsRemoteViewsFactory.updateData(data)
                    // Every PointWidget instance is notified, not only the one that was tapped.
                    withContext(Dispatchers.Main) {
                        val mgr = AppWidgetManager.getInstance(context)
                        val ids =
                            mgr.getAppWidgetIds(ComponentName(context, PointWidget::class.java))
                        mgr.notifyAppWidgetViewDataChanged(ids, R.id.lv_points)
                    }
                }
            } catch (e: Exception) {
                // Network and repository exceptions end here, with only a log entry.
                Log.e(TAG, "打卡失败", e)
            }
        }
    }
}
