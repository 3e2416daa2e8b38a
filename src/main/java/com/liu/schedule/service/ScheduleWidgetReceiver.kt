/*
 * Handles the schedule widget's click broadcasts: toggling a schedule's status, stepping the shown
 * day back or forward, and refreshing. A status toggle builds a ScheduleLog from the intent extras
 * and saves it through ScheduleRepository. It then reloads the list, hands it to
 * ScheduleRemoteViewsFactory and redraws every ScheduleWidget instance. Day steps shift the "time"
 * value in the AppPrefs preferences, then reload and redraw the same way. Refresh clears the
 * factory's cache and redraws with flag 0 instead of 1.
 */
package com.liu.schedule.service

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import com.liu.schedule.ScheduleWidget
import com.liu.schedule.entity.ScheduleLog
import com.liu.schedule.factory.ScheduleRemoteViewsFactory
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ScheduleWidgetReceiver : BroadcastReceiver() {

    private var scheduleRepository = ScheduleRepository()

    companion object {
        private const val TAG = "MySchedule"
        // Unlike the other three actions, which onReceive matches as string literals, this one is
        // a public constant.
        const val ACTION_REFRESH_CLICK = "ACTION_REFRESH_CLICK"
    }

    /**
     * Any action other than the four checked here is ignored; the left icon moves one day back and
     * the right icon one day forward.
     */
    override fun onReceive(ctx: Context, intent: Intent) {
        Log.d(TAG, "点击事件: $intent.action")
        // 处理状态点击
        if (intent.action == "ACTION_TOGGLE_STATUS_CIRCLE") {
            handleStatusChange(ctx,intent)
        } else if (intent.action == "ACTION_LEFT_ICON_CLICK") {
            handleDateChange(ctx,-1)
        } else if (intent.action == "ACTION_RIGHT_ICON_CLICK"){
            handleDateChange(ctx,1)
        } else if (intent.action == ACTION_REFRESH_CLICK){
            refreshWidgets(ctx)
        }
    }

    /**
     * 刷新数据
     */
    private fun refreshWidgets(ctx: Context) {
        // The cache is cleared first, so every redraw below runs after it is emptied.
        ScheduleRemoteViewsFactory.clearCache()
        val appWidgetManager = AppWidgetManager.getInstance(ctx)
        // These are the ids of all placed ScheduleWidget instances; with none placed, the loop
        // does nothing.
        val ourWidgetIds = appWidgetManager.getAppWidgetIds(ComponentName(ctx, ScheduleWidget::class.java))

        ourWidgetIds.forEach { appWidgetId ->
            ScheduleWidget.updateAppWidget(ctx, appWidgetManager, appWidgetId, 0)
        }
    }

    /**
     * 修改日程状态
     */
    private fun handleStatusChange(ctx: Context, intent: Intent) {
        Log.d(TAG, "参数: " + intent.extras)
        // A missing schedule id yields -1 and the click is dropped; missing log id and status
        // default to 0.
        val scheduleId = intent.getIntExtra("schedule_id", -1)
        if (scheduleId != -1) {
            val scheduleLogId = intent.getIntExtra("schedule_log_id",0)
            // If "day" is absent, toString() on the null gives the text "null", which becomes the
            // log's time.
            val day = intent.getStringExtra("day").toString()
            val status = intent.getIntExtra("status", 0)
            Log.d(TAG, "点击id: " + scheduleId)
            // 构建新的请求对象
            val scheduleLog = ScheduleLog(
                id = scheduleLogId,
                scheduleId = scheduleId,
                time = day,
                status = status
            )

            // The write, reload and redraw run in this order on an IO coroutine, and onReceive
            // returns before they finish.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    scheduleRepository.changeScheduleData(ctx, scheduleLog)

                    // 成功后刷新UI
                    val updatedList = scheduleRepository.getScheduleData(ctx)
                    // The factory's data is replaced before updateAppWidget, so the redraw uses
                    // the list read after the change.
                    ScheduleRemoteViewsFactory.updateData(updatedList)

                    val appWidgetManager = AppWidgetManager.getInstance(ctx)
                    val ourWidgetIds = appWidgetManager.getAppWidgetIds(ComponentName(ctx, ScheduleWidget::class.java))
                    ourWidgetIds.forEach { appWidgetId ->
                        ScheduleWidget.updateAppWidget(ctx, appWidgetManager, appWidgetId, 1)
                    }

                } catch (e: Exception) {
                    Log.e(TAG, "修改日程状态失败: ${e.message}", e)
                }
            }

            val manager = AppWidgetManager.getInstance(ctx)
            val widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
            if (widgetId != -1) {
                ComponentName(ctx, ScheduleWidget::class.java)
            }
        }
    }

    /**
     * 修改时间
     */
    private fun handleDateChange(ctx: Context, increment: Int) {
        // The "time" preference holds the shown day as yyyy-MM-dd and is shared by later clicks.
        val prefs = ctx.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH) + 1  // 月份从0开始，所以 +1
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        // Calendar months start at 0, so January becomes "01" after the +1.
        val date = String.format("%04d-%02d-%02d", year, month, day)

        // Today's date is used when no day has been stored yet.
        val time = prefs.getString("time", null) ?: date

        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val c = Calendar.getInstance()
        c.time = sdf.parse(time)

        // Calendar.add rolls across month and year ends, so stepping -1 from the first of a month
        // gives the last day of the previous month.
        c.add(Calendar.DAY_OF_MONTH, increment)

        val newTime = sdf.format(c.time)
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        prefs.edit().putString("time", newTime).apply()

        Log.d(TAG, "当前日期: " + newTime)

        val manager = AppWidgetManager.getInstance(ctx)
        val ourWidgetIds = manager.getAppWidgetIds(ComponentName(ctx, ScheduleWidget::class.java))
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val updatedList = scheduleRepository.getScheduleData(ctx)
                ScheduleRemoteViewsFactory.updateData(updatedList)

                // 刷新UI
                ourWidgetIds.forEach { appWidgetId ->
                    ScheduleWidget.updateAppWidget(ctx, manager, appWidgetId, 1)
                }

            } catch (e: Exception) {
                Log.e(TAG, "刷新日程失败: ${e.message}", e)
            }

        }
    }
}
