/*
 * Draws and refreshes a home-screen habit widget. refreshWidgets first redraws each given widget
 * synchronously through updateView. It then loads habit data on an IO coroutine, passes it to
 * HabitRemoteViewsFactory.updateData and preloads icons. Back on the main thread, it tells
 * AppWidgetManager that the lv_habit list changed so the list is rebuilt. updateView builds the
 * date header, the refresh-button broadcast, the list's remote adapter and the toggle-click
 * template. onUpdate leads into refreshWidgets, and so do the date, time, timezone and boot
 * broadcasts in onReceive, after those clear the factory cache.
 */
package com.example.habit

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.RemoteViews
import com.example.habit.factory.HabitRemoteViewsFactory
import com.example.habit.service.HabitRemoteViewsService
import com.example.habit.service.HabitRepository
import com.example.habit.service.HabitWidgetReceiver
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HabitWidget : AppWidgetProvider() {
    companion object {
        /**
         * Held in the companion, so every refresh in the process shares this one repository
         * instance.
         */
        private val habitRepository = HabitRepository()
        const val REFRESH_ACTION = "com.example.habit.REFRESH_ACTION"
        const val TOGGLE_ACTION = "com.example.habit.TOGGLE_CHECK"
        
        fun refreshWidgets(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetIds: IntArray
        ) {
            // With no widgets there is nothing to draw or notify, so it returns before launching
            // the background load.
            if (appWidgetIds.isEmpty()) return
            
            // 1. 立即更新基础UI
            appWidgetIds.forEach { appWidgetId ->
                updateView(context, appWidgetManager, appWidgetId)
            }
            
            // 2. 异步加载数据并触发数据刷新
            GlobalScope.launch(Dispatchers.IO) {
                // Any failure while loading is only logged; the widgets keep the header already
                // drawn above, and the list is not notified.
                try {
                    val habits = habitRepository.getHabitData(context)
					// The factory receives the new list before the notification below, which is
					// what makes the list ask the factory for its items again.
					HabitRemoteViewsFactory.updateData(habits) 
                    habitRepository.preloadIcons(context, habits)
                    
                    // The notification runs only after both the data load and the icon preload
                    // have finished, and it is switched to the main dispatcher.
                    withContext(Dispatchers.Main) {
                        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.lv_habit)
                    }
                } catch (e: Exception) {
                    Log.e("Habit", "加载失败", e)
                }
            }
        }

        fun updateView(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int
        ) {
            val views = RemoteViews(context.packageName, R.layout.widget_habit_layout)
			
			// 更新日期文字
			val calendar = Calendar.getInstance()
			// Calendar.MONTH counts from 0, so March comes back as 2 and becomes 3 here.
			val month = calendar.get(Calendar.MONTH) + 1
			val day = calendar.get(Calendar.DAY_OF_MONTH)
			val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
			val weekDays = arrayOf("日", "一", "二", "三", "四", "五", "六")
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes
			// weekDays from Sunday; Wednesday is 4, which gives index 3.
			val dateStr = "$month 月 $day 日（星期${weekDays[dayOfWeek - 1]}）"
			views.setTextViewText(R.id.tv_date, dateStr)
			
			// 列表项容器设置空点击事件
			val emptyIntent = PendingIntent.getBroadcast(
				context, 0, Intent(),
				PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
			)
			views.setOnClickPendingIntent(R.id.list_item_container, emptyIntent)
			
			// 刷新按钮点击事件（添加小部件ID）
			val refreshIntent = Intent(context, HabitWidgetReceiver::class.java).apply {
				action = REFRESH_ACTION
				putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId) // 添加小部件ID
			}
			// The request code is the widget id, so each widget gets its own PendingIntent; with a
			// shared code, FLAG_UPDATE_CURRENT would overwrite the extra and every button would
			// carry the last widget's id.
			val refreshPendingIntent = PendingIntent.getBroadcast(
				context, appWidgetId, refreshIntent,
				PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
			)
			views.setOnClickPendingIntent(R.id.refresh_container, refreshPendingIntent)

            // 列表适配器配置
            val intent = Intent(context, HabitRemoteViewsService::class.java).apply {
                // Extras are ignored when intents are compared, so the widget id and timestamp
                // also go into the data URI to keep each adapter intent distinct.
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                // 用时间戳使每次都是新Intent
                data = Uri.parse("widget://habit/refresh/$appWidgetId/${System.currentTimeMillis()}")
            }
            views.setRemoteAdapter(R.id.lv_habit, intent)

            // 列表项点击模板
            val togglePendingIntent = PendingIntent.getBroadcast(
                context, 0,
                Intent(context, HabitWidgetReceiver::class.java).apply {
                    action = TOGGLE_ACTION
                },
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
            // The template is mutable because each row's fill-in intent has to be merged into it
            // at click time.
            views.setPendingIntentTemplate(R.id.lv_habit, togglePendingIntent)

            // This replaces the whole layout previously set for this widget id.
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Calling super first keeps AppWidgetProvider's own handling, such as routing update
        // broadcasts to onUpdate.
        super.onReceive(context, intent)
        when (intent.action) {
            Intent.ACTION_DATE_CHANGED,
            Intent.ACTION_TIME_CHANGED,      // 时间被手动修改时
            Intent.ACTION_TIMEZONE_CHANGED,  // 时区变化时
            Intent.ACTION_BOOT_COMPLETED -> {          // 系统启动时
                val appWidgetManager = AppWidgetManager.getInstance(context)
                val appWidgetIds = appWidgetManager.getAppWidgetIds(
                    ComponentName(context, HabitWidget::class.java)
                )
				// This runs before refreshWidgets, so the refresh starts without the factory's
				// earlier cached state.
				HabitRemoteViewsFactory.clearCache()
                // 触发更新
                refreshWidgets(context, appWidgetManager, appWidgetIds)
            }
        }
    }
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        Log.d("Habit", "onUpdate 被调用，widget数量=${appWidgetIds.size}")
        refreshWidgets(context, appWidgetManager, appWidgetIds)
    }
}
