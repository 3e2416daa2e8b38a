package com.talvalor.calendarlibrary

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.RemoteViews

import com.talvalor.calendarlibrary.service.CalendarWidgetReceiver
import com.talvalor.calendarlibrary.service.CalendarWidgetService

import java.util.Calendar

/**
 * 桌面日历小组件提供者
 * 实现 AppWidgetProvider 接口，管理小组件的生命周期和交互
 */
class CalendarWidget : AppWidgetProvider() {

    companion object {
        // 广播Action
        const val ACTION_PREV_MONTH = "com.liu.calendarwidget.PREV_MONTH"
        const val ACTION_NEXT_MONTH = "com.liu.calendarwidget.NEXT_MONTH"
        const val ACTION_ADD_EVENT = "com.liu.calendarwidget.ADD_EVENT"
        const val ACTION_DAY_CLICK = "com.liu.calendarwidget.DAY_CLICK"
        const val ACTION_EXCHANGE_EVENT = "com.liu.calendarwidget.EXCHANGE_EVENT"
        const val ACTION_TODO_CLICK = "com.liu.calendarwidget.TODO_CLICK"
        
        // 全局刷新Action
        const val REFRESH_ACTION = "com.liu.calendarwidget.REFRESH_ACTION"

        /**
         * 检查小组件是否已初始化
         */
        private fun isWidgetInitialized(context: Context, appWidgetId: Int): Boolean {
            // Ids never seen before default to false. That makes a new widget receive timestamped
            // adapter URIs on its first build.
            return context.getSharedPreferences("calendar_widget", Context.MODE_PRIVATE)
                .getBoolean("widget_init_$appWidgetId", false)
        }

        /**
         * 标记小组件已初始化
         */
        private fun setWidgetInitialized(context: Context, appWidgetId: Int) {
            context.getSharedPreferences("calendar_widget", Context.MODE_PRIVATE)
                .edit().putBoolean("widget_init_$appWidgetId", true).apply()
        }

        /**
         * 更新小组件视图
         * 始终执行全量刷新
         */
        fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
            // A fresh RemoteViews passed to updateAppWidget replaces the whole previous view set.
            // That is why every click handler and adapter is set again below.
            val views = RemoteViews(context.packageName, R.layout.widget_calendar)
            val prefs = context.getSharedPreferences("calendar_widget", Context.MODE_PRIVATE)
            val calendar = Calendar.getInstance()

            // 从 SharedPreferences 获取当前显示的月份
            val savedMonth = prefs.getString("current_month", "")
            // For example, a stored "2024-03" splits into ["2024","03"], giving YEAR 2024 and
            // MONTH 2. With nothing stored, the calendar stays on the current month. A non-numeric
            // part makes toInt throw.
            if (!savedMonth.isNullOrEmpty()) {
                val parts = savedMonth.split("-")
                if (parts.size >= 2) {
                    // Day 1 first, so that a day past the stored month's end can't roll it over.
                    calendar.set(Calendar.DAY_OF_MONTH, 1)
                    calendar.set(Calendar.YEAR, parts[0].toInt())
                    calendar.set(Calendar.MONTH, parts[1].toInt() - 1) // 月份从0开始
                }
            }

            // 更新月份显示
            val monthNames = arrayOf("一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月")
            // Calendar.MONTH is 0-based, so it indexes monthNames directly.
            views.setTextViewText(R.id.tv_month, monthNames[calendar.get(Calendar.MONTH)])
            views.setTextViewText(R.id.tv_year, calendar.get(Calendar.YEAR).toString())

            // 获取选中的日期，如果没有则默认为今天
            val selectedDate = prefs.getString("selected_date", getTodayString())
            // If no date was ever selected, today's string is used, and it is also what the add
            // button passes on below.
            views.setTextViewText(R.id.tv_selected_date, formatDateDisplay(selectedDate))

            // --- 每次更新都执行全量刷新 ---
            // 按当月行数动态调整网格最小高度
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH) + 1
            val weeksInMonth = getWeeksInMonth(year, month)
            // getWeeksInMonth returns only 5 or 6, so the grid gets either 250dp or 298dp.
            val targetHeight = if (weeksInMonth <= 5) 250 else 298
            val finalHeightPx = dpToPx(context, targetHeight)
            
            // Calls View.setMinimumHeight on the grid through the RemoteViews int setter.
            views.setInt(R.id.gv_calendar, "setMinimumHeight", finalHeightPx)

            // 设置月份切换按钮点击事件
            val prevIntent = Intent(context, CalendarWidgetReceiver::class.java).apply {
                action = ACTION_PREV_MONTH
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                // The timestamp makes the intent data differ on every update, so
                // Intent.filterEquals never matches an earlier intent.
                data = Uri.parse("widget://calendar/prev/${System.currentTimeMillis()}") // 防止缓存
            }
            val prevPending = PendingIntent.getBroadcast(
                context,
                appWidgetId * 2, // 唯一的请求码
                prevIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            views.setOnClickPendingIntent(R.id.btn_prev_month, prevPending)

            val nextIntent = Intent(context, CalendarWidgetReceiver::class.java).apply {
                action = ACTION_NEXT_MONTH
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                data = Uri.parse("widget://calendar/next/${System.currentTimeMillis()}")
            }
            val nextPending = PendingIntent.getBroadcast(
                context,
                appWidgetId * 2 + 1,
                nextIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            views.setOnClickPendingIntent(R.id.btn_next_month, nextPending)

            // 设置添加事件按钮点击事件
            val addIntent = Intent(context, AddMatterActivity::class.java).apply {
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                putExtra("selected_date", selectedDate)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            val addPending = PendingIntent.getActivity(
                context,
                appWidgetId * 2 + 2,
                addIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            views.setOnClickPendingIntent(R.id.btn_add_event, addPending)
            
            // 设置日历网格适配器
            val isInitialized = isWidgetInitialized(context, appWidgetId)
            // 基于初始化状态确定URI，确保只有在首次设置时URI才变化
            val gridUri = if (isInitialized) {
                Uri.parse("widget://calendarGridView/$appWidgetId/stable")
            } else {
                Uri.parse("widget://calendarGridView/$appWidgetId/${System.currentTimeMillis()}")
            }
            
            val gridIntent = Intent(context, CalendarWidgetService::class.java).apply {
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                data = gridUri
            }
            views.setRemoteAdapter(R.id.gv_calendar, gridIntent)

            // 设置日期网格点击事件模板
            val clickIntent = Intent(context, CalendarWidgetReceiver::class.java).apply {
                action = ACTION_DAY_CLICK
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                data = Uri.parse("widget://dayClick/$appWidgetId/stable")
            }
            // FLAG_MUTABLE is required here because each grid item's fill-in intent is merged into
            // this template when tapped. An immutable template would drop those extras.
            val clickPending = PendingIntent.getBroadcast(
                context,
                appWidgetId * 3,
                clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
            views.setPendingIntentTemplate(R.id.gv_calendar, clickPending)

            // 设置待办列表适配器
            val todoUri = if (isInitialized) {
                Uri.parse("widget://todoList/$appWidgetId/stable")
            } else {
                Uri.parse("widget://todoList/$appWidgetId/${System.currentTimeMillis()}")
            }
            
            val todoIntent = Intent(context, CalendarWidgetService::class.java).apply {
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                putExtra("list_type", "todo")
                data = todoUri
            }
            views.setRemoteAdapter(R.id.lv_todo, todoIntent)

            // 设置待办列表点击事件模板
            val todoClickIntent = Intent(context, CalendarWidgetReceiver::class.java).apply {
                action = ACTION_TODO_CLICK
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                data = Uri.parse("widget://todoClick/$appWidgetId/stable")
            }
            val todoClickPending = PendingIntent.getBroadcast(
                context,
                appWidgetId * 5,
                todoClickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
            views.setPendingIntentTemplate(R.id.lv_todo, todoClickPending)

            // 更新小组件视图
            appWidgetManager.updateAppWidget(appWidgetId, views)

            // 标题点击：首页跳转的 PendingIntent 未被使用，标题绑定的是空广播 PendingIntent
            val uri = Uri.parse("sgjapp://open?page=/pages/home/index")
            val widgetIntent = Intent(Intent.ACTION_VIEW, uri).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            val layoutPending = PendingIntent.getActivity(context, 0, widgetIntent, PendingIntent.FLAG_IMMUTABLE)
            val emptyIntent = Intent() // 空Intent
            val emptyPending = PendingIntent.getBroadcast(context, 0, emptyIntent, PendingIntent.FLAG_IMMUTABLE)
            views.setOnClickPendingIntent(R.id.title_content, emptyPending)

            // 标记初始化完成
            if (!isInitialized) {
                // The flag is set only after the views are pushed, so the timestamped URIs are
                // used on exactly the first updateWidget call for this id.
                setWidgetInitialized(context, appWidgetId)
            }
            
            // 强制适配器刷新
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.gv_calendar)
            // Both collections are told to reload even when their URI is unchanged. Without this,
            // a stable-URI rebuild would keep showing stale rows.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.lv_todo)
        }

        /**
         * 局部刷新小组件
         * 仅更新头部和底部数据，不触发网格重置
         */
        fun refreshWidgetData(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
            // partiallyUpdateAppWidget below merges only these actions into the existing views, so
            // the adapters and click templates set by updateWidget stay in place.
            val views = RemoteViews(context.packageName, R.layout.widget_calendar)
            val prefs = context.getSharedPreferences("calendar_widget", Context.MODE_PRIVATE)
            val calendar = Calendar.getInstance()

            // 1. 更新头部信息
            val savedMonth = prefs.getString("current_month", "")
            // Parses the same way as updateWidget, so both paths show the same month for the same
            // stored value.
            if (!savedMonth.isNullOrEmpty()) {
                val parts = savedMonth.split("-")
                if (parts.size >= 2) {
                    // Day 1 first, so that a day past the stored month's end can't roll it over.
                    calendar.set(Calendar.DAY_OF_MONTH, 1)
                    calendar.set(Calendar.YEAR, parts[0].toInt())
                    calendar.set(Calendar.MONTH, parts[1].toInt() - 1)
                }
            }

            val monthNames = arrayOf("一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月")
            views.setTextViewText(R.id.tv_month, monthNames[calendar.get(Calendar.MONTH)])
            views.setTextViewText(R.id.tv_year, calendar.get(Calendar.YEAR).toString())

            val selectedDate = prefs.getString("selected_date", getTodayString())
            views.setTextViewText(R.id.tv_selected_date, formatDateDisplay(selectedDate))

            // 2. 动态调整网格高度
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH) + 1
            val weeksInMonth = getWeeksInMonth(year, month)
            val targetHeight = if (weeksInMonth <= 5) 250 else 298
            views.setInt(R.id.gv_calendar, "setMinimumHeight", dpToPx(context, targetHeight))
            
            // 3. 重新绑定添加事件按钮 (因为 selected_date 可能变了)
            val addIntent = Intent(context, AddMatterActivity::class.java).apply {
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                putExtra("selected_date", selectedDate)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // This uses the same request code as in updateWidget, so FLAG_UPDATE_CURRENT
            // overwrites the selected_date extra on the existing PendingIntent rather than
            // creating a second one.
            val addPending = PendingIntent.getActivity(
                context,
                appWidgetId * 2 + 2,
                addIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            views.setOnClickPendingIntent(R.id.btn_add_event, addPending)

            // 4. 执行部分更新 (保持 Adapter 不变)
            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views)
            
            // 5. 通知数据变化 (确保数据重新加载，但不重置 URI，Adapter 复用)
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.gv_calendar)
            // Reloads grid and list data through the factories already bound, without changing
            // their URIs.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.lv_todo)
        }

        /**
         * Zero-padded, for example "2024-03-05", which is the format compared against
         * "selected_date" in formatDateDisplay.
         */
        fun getTodayString(): String {
            val calendar = Calendar.getInstance()
            return String.format("%04d-%02d-%02d", 
                calendar.get(Calendar.YEAR), 
                calendar.get(Calendar.MONTH) + 1, 
                calendar.get(Calendar.DAY_OF_MONTH))
        }

        /**
         * Today gives "今天" and tomorrow gives "明天". Any other date drops its "YYYY-" prefix, so
         * "2024-03-05" becomes "03-05". A string shorter than five characters makes substring
         * throw.
         */
        fun formatDateDisplay(dateStr: String?): String {
            if (dateStr.isNullOrEmpty()) return "今天"
            
            val today = getTodayString()
            if (dateStr == today) return "今天"
            
            // add() rolls over months and years, so Dec 31 becomes Jan 1 of the next year.
            val tomorrowCal = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
            val tomorrow = String.format("%04d-%02d-%02d", 
                tomorrowCal.get(Calendar.YEAR), 
                tomorrowCal.get(Calendar.MONTH) + 1, 
                tomorrowCal.get(Calendar.DAY_OF_MONTH))
            if (dateStr == tomorrow) return "明天"
            
            // 返回 MM-DD 格式
            return dateStr.substring(5)
        }
        
        /**
         * Only stores the date. The widget shows it after the next updateWidget or
         * refreshWidgetData.
         */
        fun setSelectedDate(context: Context, date: String) {
            context.getSharedPreferences("calendar_widget", Context.MODE_PRIVATE)
                .edit().putString("selected_date", date).apply()
            Log.d("MyCalendar", "选中日期: $date")
        }

        /**
         * 切换到上一个月
         * 仅改变存储值，不刷新视图
         */
        fun prevMonth(context: Context) {
            // Setting day 1 before stepping keeps the result in the intended month. For example,
            // "2024-01" becomes Jan 1 2024, and minus one month gives "2023-12". With nothing
            // stored, the step starts from the current month.
            val prefs = context.getSharedPreferences("calendar_widget", Context.MODE_PRIVATE)
            val currentMonth = prefs.getString("current_month", "")
            val calendar = Calendar.getInstance()
            if (!currentMonth.isNullOrEmpty()) {
                val parts = currentMonth.split("-")
                if (parts.size >= 2) {
                    calendar.set(Calendar.DAY_OF_MONTH, 1)
                    calendar.set(Calendar.YEAR, parts[0].toInt())
                    calendar.set(Calendar.MONTH, parts[1].toInt() - 1)
                }
            }
            calendar.add(Calendar.MONTH, -1)
            val newMonth = String.format("%04d-%02d", 
                calendar.get(Calendar.YEAR), 
                calendar.get(Calendar.MONTH) + 1)
            prefs.edit().putString("current_month", newMonth).apply()
        }

        /**
         * 切换到下一个月
         */
        fun nextMonth(context: Context) {
            val prefs = context.getSharedPreferences("calendar_widget", Context.MODE_PRIVATE)
            val currentMonth = prefs.getString("current_month", "")
            val calendar = Calendar.getInstance()
            if (!currentMonth.isNullOrEmpty()) {
                val parts = currentMonth.split("-")
                if (parts.size >= 2) {
                    calendar.set(Calendar.DAY_OF_MONTH, 1)
                    calendar.set(Calendar.YEAR, parts[0].toInt())
                    calendar.set(Calendar.MONTH, parts[1].toInt() - 1)
                }
            }
            // For example, "2023-12" becomes Dec 1 2023, and plus one month gives "2024-01".
            calendar.add(Calendar.MONTH, 1)
            val newMonth = String.format("%04d-%02d", 
                calendar.get(Calendar.YEAR), 
                calendar.get(Calendar.MONTH) + 1)
            prefs.edit().putString("current_month", newMonth).apply()
        }
        
        /**
         * Counts grid rows for a Monday-first layout. A 31-day month starting on Sunday gives
         * offset 6, 37 cells and (37+6)/7 = 6 rows. A 28-day month starting on Monday gives 28
         * cells, 4 rows, clamped up to 5.
         */
        private fun getWeeksInMonth(year: Int, month: Int): Int {
            val cal = Calendar.getInstance()
            // Day 1 is set together with year and month, so the current day can't push the date
            // past the month's end.
            cal.set(year, month - 1, 1)
            // 0=周一, 6=周日 (Calendar: 1=周日, 2=周一...)
            // 将 Calendar.DAY_OF_WEEK (1-7) 转换为 0-6
            var firstDayDow = cal.get(Calendar.DAY_OF_WEEK)
            firstDayDow = if (firstDayDow == Calendar.SUNDAY) 6 else firstDayDow - 2
            
            val daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
            val totalCells = firstDayDow + daysInMonth
            // 向上取整计算需要的行数
            val weeks = (totalCells + 6) / 7
            // 强制最小为 5 行，最大为 6 行，确保样式统一
            return Math.max(5, Math.min(6, weeks))
        }

        /**
         * The result is truncated toward zero. For example, 250dp at density 2.625 gives 656.25,
         * which becomes 656px.
         */
        private fun dpToPx(context: Context, dp: Int): Int {
            val density = context.resources.displayMetrics.density
            return (dp * density).toInt()
        }
    }
    
    override fun onReceive(context: Context, intent: Intent) {
        // The base class still dispatches standard widget broadcasts such as APPWIDGET_UPDATE to
        // onUpdate before the custom action is checked.
        super.onReceive(context, intent)
        
        // 处理全局刷新请求
        if (intent.action == REFRESH_ACTION) {
            val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                val appWidgetManager = AppWidgetManager.getInstance(context)
                // 仅通知待办列表数据更新，不重建整个结构
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.lv_todo)
            }
        }
    }

    /**
     * Each id gets the full rebuild, including the first-time adapter URI logic in updateWidget.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // 系统级更新，逐个全量刷新小组件
        for (appWidgetId in appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId)
        }
    }
}
