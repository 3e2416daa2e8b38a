/*
 * Handles the calendar widget's click broadcasts, choosing by intent action among month paging,
 * view-mode toggling, day selection, to-do status updates and a calendar-grid reload. The widget
 * id is read once before the dispatch, and most branches do nothing when it is missing. State is
 * shared with the widget through the "calendar_widget" SharedPreferences file: "mode" holds MONTH
 * or WEEK, and "selected_date" holds the tapped day, which the to-do branch later reads with
 * today's string as the fallback. After changing state, each branch has CalendarWidget redraw the
 * widget or has AppWidgetManager reload one of its collections (gv_calendar or lv_todo).
 */
package com.talvalor.calendarlibrary.service

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.talvalor.calendarlibrary.CalendarWidget
import com.talvalor.calendarlibrary.R
import com.talvalor.calendarlibrary.respository.CalendarRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CalendarWidgetReceiver : BroadcastReceiver() {

    private val TAG = "MyCalendar"

    override fun onReceive(context: Context, intent: Intent) {

        Log.d(TAG, "触发了点击事件"+ intent.action)
        // INVALID_APPWIDGET_ID is the fallback when the intent carries no widget id, and the
        // branches below compare against it.
        val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)

        when (intent.action) {
            CalendarWidget.ACTION_PREV_MONTH -> {
                Log.d(TAG, "切换到上一个月")
                if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    CalendarWidget.prevMonth(context)
                    val appWidgetManager = AppWidgetManager.getInstance(context)
                    // The redraw runs only after the month step, so it shows the month that
                    // prevMonth has just set.
                    CalendarWidget.refreshWidgetData(context, appWidgetManager, appWidgetId)
                }
            }
            CalendarWidget.ACTION_NEXT_MONTH -> {
                Log.d(TAG, "切换到下一个月")
                if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    CalendarWidget.nextMonth(context)
                    val appWidgetManager = AppWidgetManager.getInstance(context)
                    CalendarWidget.refreshWidgetData(context, appWidgetManager, appWidgetId)
                }
            }
            CalendarWidget.ACTION_ADD_EVENT -> {
                val appWidgetManager = AppWidgetManager.getInstance(context)
                // This branch writes no state. It only makes the calendar grid's factory reload
                // its data, for example after an event was added elsewhere.
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.gv_calendar)
            }
            CalendarWidget.ACTION_EXCHANGE_EVENT -> {
                Log.d("MyCalendar", "触发了点击事件"+ intent.action)
                Log.d("MyCalendar", "触发了点击事件"+appWidgetId)
                if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) return
                val prefs = context.getSharedPreferences("calendar_widget", Context.MODE_PRIVATE)
                // With no stored mode, the default "MONTH" makes the first toggle switch to WEEK.
                val current = prefs.getString("mode", "MONTH")

                // Any value other than "MONTH" switches back to MONTH. For example, "WEEK" becomes
                // "MONTH" and "MONTH" becomes "WEEK".
                val newMode = if (current == "MONTH") {
                    "WEEK"
                } else {
                    "MONTH"
                }

                // apply() updates the in-memory preferences at once, so updateWidget below already
                // reads the new mode while the disk write finishes later.
                prefs.edit().putString("mode", newMode).apply()

                Log.d(TAG, "从 $current 切换 $newMode")

                val appWidgetManager = AppWidgetManager.getInstance(context)
                CalendarWidget.updateWidget(context, appWidgetManager, appWidgetId)
            }
            CalendarWidget.ACTION_DAY_CLICK -> {
                Log.d(TAG, "日期点击事件")
                if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {

                    val clickedDate = intent.getStringExtra("clicked_date")

                    // A missing or empty date leaves the previous selection in place and skips the
                    // refresh.
                    if (clickedDate.isNullOrEmpty()) return

                    Log.d(TAG, "选中日期: $clickedDate")

                    // 保存点击的日期
                    context.getSharedPreferences("calendar_widget", Context.MODE_PRIVATE)
                        .edit()
                        .putString("selected_date", clickedDate)
                        .apply()

                    // 刷新小部件
                    val appWidgetManager = AppWidgetManager.getInstance(context)
                    CalendarWidget.refreshWidgetData(context, appWidgetManager, appWidgetId)
                }
            }
            CalendarWidget.ACTION_TODO_CLICK -> {
                Log.d(TAG, "待办事项点击事件")
              // ① 获取 ID
                val matterId = intent.getIntExtra("matter_id", -1)
                // -1 is the getIntExtra default, so a click without a matter_id extra is logged
                // and ignored.
                if (matterId == -1) {
                    Log.w(TAG, "matterId 无效")
                    return
                }
                // ② 获取选中日期（yyyy-MM-dd），未选中时为当前日期
                val selectedDate = context.getSharedPreferences("calendar_widget", Context.MODE_PRIVATE)
                    .getString("selected_date", CalendarWidget.getTodayString())
                // ③ status 写死
                val status = 1
                Log.d(TAG, "待办点击: matterId=$matterId, time=$selectedDate, status=$status")
                // ④ 更新待办状态
                val repository = CalendarRepository()
                // The list refresh sits inside the coroutine so it runs only after updateDayView
                // returns, and the list reloads with the new status. goAsync keeps the broadcast,
                // and so the process, alive until both are done.
                val pending = goAsync()
                // Each click gets its own scope on the IO dispatcher, which keeps the repository
                // write off the main thread that runs onReceive.
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        repository.updateDayView(context,matterId, selectedDate, status)
                        // ⑤ 刷新列表
                        val appWidgetManager = AppWidgetManager.getInstance(context)
                        appWidgetManager.notifyAppWidgetViewDataChanged(
                            appWidgetId,
                            R.id.lv_todo
                        )
                    } finally {
                        // Because this sits in finally, the broadcast is released even when
                        // updateDayView or the notify call throws.
                        pending.finish()
                    }
                }
            }
        }
    }
}
