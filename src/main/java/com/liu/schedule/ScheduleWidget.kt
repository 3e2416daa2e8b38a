/*
 * Drives a home-screen schedule widget that shows one day's task list, with the date as a title, a
 * weekday icon, and left, right and refresh buttons. Every path ends in updateAppWidget, which
 * works out the day to show from the "time" key in "AppPrefs" and builds fresh RemoteViews with
 * click PendingIntents aimed at ScheduleWidgetReceiver. It then binds the list to
 * ScheduleRemoteViewsService and pushes the views to AppWidgetManager. onUpdate and the clock,
 * date and boot cases in onReceive pass dayFlag 0, which snaps every widget back to today.
 */
package com.liu.schedule

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.RemoteViews

import com.liu.schedule.factory.ScheduleRemoteViewsFactory
import com.liu.schedule.service.ScheduleRemoteViewsService
import com.liu.schedule.service.ScheduleWidgetReceiver

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Implementation of App Widget functionality.
 */
class ScheduleWidget : AppWidgetProvider() {
    companion object{
        private const val TAG = "MySchedule"
        /**
         * Clears the factory cache before rebuilding, so the list is reloaded rather than served
         * from cached entries.
         */
        fun refreshAllWidgetsToToday(context: Context) {
            // 清除缓存
            ScheduleRemoteViewsFactory.clearCache()

            // 刷新所有小组件
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val widgetIds = appWidgetManager.getAppWidgetIds(
                ComponentName(context, ScheduleWidget::class.java)
            )

            widgetIds.forEach { widgetId ->
                updateAppWidget(context, appWidgetManager, widgetId,0)
            }
        }
        /**
         * 更新小组件
         */
        fun updateAppWidget(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
            dayFlag:Int
        ) {
            Log.d(TAG, "updateAppWidget: 更新单个小组件")
            // Construct the RemoteViews object
            val views = RemoteViews(context.packageName, R.layout.widget_schedule)

            // setting texts for each view
            val sharedPreferences = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            // dayFlag 0 overwrites the stored day with today and saves it. Any other value keeps
            // the stored "time" and falls back to today only when that key has never been written.
            // Since this is one key, every widget instance shows the same day.
            var currentDateTime = sharedPreferences.getString("time",null)
            if(currentDateTime==null){
                currentDateTime = sdf.format(Calendar.getInstance().time)
            }
            if (dayFlag==0){
                currentDateTime = sdf.format(Calendar.getInstance().time)
                sharedPreferences.edit().putString("time", currentDateTime).apply()
            }

            Log.d(TAG, "updateAppWidget当前日期:$currentDateTime")

            val currentDate = Calendar.getInstance()
            // parse expects the stored text in yyyy-MM-dd form; text in another form makes it
            // throw.
            currentDate.time = sdf.parse(currentDateTime)
            val currentYear = currentDate.get(Calendar.YEAR)
            // Calendar.MONTH counts from 0, hence the +1: index 0 with day 5 gives the title 1月5日.
            var currentMonth = currentDate.get(Calendar.MONTH) + 1
            val currentDay = currentDate.get(Calendar.DAY_OF_MONTH)

            views.setTextViewText(R.id.tv_plan_title, "$currentMonth" +"月" +"$currentDay" +"日")

            // Calendar numbers Sunday 1 through Saturday 7, while the icons run from ic_z1 for
            // Monday to ic_z7 for Sunday. The mapping is therefore spelled out per day rather than
            // computed.
            var iconId = when (currentDate.get(Calendar.DAY_OF_WEEK)) {
                Calendar.SUNDAY -> R.drawable.ic_z7
                Calendar.MONDAY -> R.drawable.ic_z1
                Calendar.TUESDAY -> R.drawable.ic_z2
                Calendar.WEDNESDAY -> R.drawable.ic_z3
                Calendar.THURSDAY -> R.drawable.ic_z4
                Calendar.FRIDAY -> R.drawable.ic_z5
                Calendar.SATURDAY -> R.drawable.ic_z6
                else -> R.drawable.ic_z1
            }
            views.setImageViewResource(R.id.tv_week,iconId)

            //添加点击左箭头的功能
            addLeftThing(context, appWidgetManager, appWidgetId,views)

            //添加点击右箭头的功能
            addRightThing(context, appWidgetManager, appWidgetId,views)

            //添加点击刷新的功能
            addRefreshThing(context, appWidgetManager, appWidgetId, views);


            // 设置整个父布局的点击事件
            val launchIntent  = Intent()
            var launchPendingIntent = PendingIntent.getBroadcast(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            views.setOnClickPendingIntent(R.id.id_schedule_parent, launchPendingIntent)

            // 设置适配器
            val intent = Intent(context, ScheduleRemoteViewsService::class.java).apply {
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                // The timestamped data URI makes this intent unequal under Intent.filterEquals to
                // every earlier one, so the system binds a new adapter connection instead of
                // reusing the previous one.
                data = Uri.parse("widget://schedule/refresh/$appWidgetId/${System.currentTimeMillis()}")
            }
            views.setRemoteAdapter(R.id.ll_task_container, intent)
            // 设置空视图
            views.setEmptyView(R.id.ll_task_container, R.id.tv_empty)

            // 设置PendingIntent模板用于列表项点击
            val clickIntent = Intent(context, ScheduleWidgetReceiver::class.java).apply {
                action = "ACTION_TOGGLE_STATUS_CIRCLE"
                data = Uri.parse("widget://schedule/${System.currentTimeMillis()}")
            }

            // One template per widget, keyed by request code appWidgetId. FLAG_MUTABLE is needed
            // because each list item's fill-in intent is merged into this one when tapped.
            val clickPendingIntent = PendingIntent.getBroadcast(
                context,
                appWidgetId,
                clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
            views.setPendingIntentTemplate(R.id.ll_task_container, clickPendingIntent)

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views)
            // Makes the bound RemoteViewsFactory run onDataSetChanged and reload the task rows.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId,R.id.ll_task_container)
        }

        /**
         * 添加刷新功能
         */
        private fun addRefreshThing(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
            views: RemoteViews
        ) {
            val intent = Intent(context, ScheduleWidgetReceiver::class.java).apply {
                action = ScheduleWidgetReceiver.ACTION_REFRESH_CLICK
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            }

            // The three button helpers all use request code 0 and differ only by action. Extras
            // are not part of PendingIntent identity, so all widgets share one PendingIntent per
            // action, and FLAG_UPDATE_CURRENT leaves it carrying the id of the widget updated
            // last.
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            views.setOnClickPendingIntent(R.id.ic_sun, pendingIntent)
        }

        /**
         * 添加左箭头点击功能
         */
        private fun addLeftThing(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
            views: RemoteViews
        ) {
            val intent = Intent(context, ScheduleWidgetReceiver::class.java).apply {
                action = "ACTION_LEFT_ICON_CLICK"
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            }

            val pendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            views.setOnClickPendingIntent(R.id.ic_left, pendingIntent)
        }

        /**
         * 添加右箭头点击功能
         */
        private fun addRightThing(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
            views: RemoteViews
        ) {
            val intent = Intent(context, ScheduleWidgetReceiver::class.java).apply {
                action = "ACTION_RIGHT_ICON_CLICK"
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            }

            val pendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            views.setOnClickPendingIntent(R.id.ic_right, pendingIntent)
        }

    }

    override fun onReceive(context: Context, intent: Intent) {
        // super.onReceive dispatches the standard widget broadcasts to onUpdate, onDeleted and the
        // other callbacks; the when below only adds the clock and boot cases.
        super.onReceive(context, intent)
        when (intent.action) {
            Intent.ACTION_TIME_CHANGED,
            Intent.ACTION_BOOT_COMPLETED,
            Intent.ACTION_TIMEZONE_CHANGED,
            Intent.ACTION_DATE_CHANGED -> {
                // A changed clock, time zone or date, or a reboot, resets every widget to today.
                refreshAllWidgetsToToday(context)
            }
        }
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // 当小组件更新时调用
        Log.d(TAG, "onUpdate: 小组件更新")
        // 更新每个小组件
        for (appWidgetId in appWidgetIds) {
            // Passing 0 means each system-driven update also discards any day chosen with the
            // arrows.
            updateAppWidget(context, appWidgetManager, appWidgetId,0)
        }
    }

    override fun onEnabled(context: Context) {
        // 小组件首次创建时调用
        Log.d(TAG, "onEnabled: 小组件启用")
    }

    override fun onDisabled(context: Context) {
        // 最后一个Widget实例被删除时执行。
        Log.d(TAG, "onDisabled: 小组件禁用")
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
        Log.d(TAG, "onDeleted: 小组件删除")
    }
}
