/*
 * Draws a home-screen widget showing the current Monday-to-Sunday week, a row of point totals and
 * a list of point entries. refreshWidgets first pushes a bare layout to each widget id and then
 * starts two background loads. In one, showTopData fetches totals and redraws each widget through
 * updateView. In the other, list data is handed to PointsRemoteViewsFactory and the list is told
 * its data changed. onUpdate refreshes and resets the stored event id, while onReceive refreshes
 * every placed widget after clock changes or boot.
 */
package com.talvalor.points

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.RemoteViews
import androidx.core.content.edit
import androidx.core.net.toUri
import com.alibaba.fastjson.JSONObject
import com.talvalor.points.factory.PointsRemoteViewsFactory
import com.talvalor.points.repository.PointsRepository
import com.talvalor.points.service.PointsRemoteViewsService
import com.talvalor.points.service.PointsWidgetReceiver
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.WeekFields
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PointWidget : AppWidgetProvider() {
    companion object {
        // 自定义广播动作（根据实际包名修改）
        const val REFRESH_ACTION = "com.talvalor.points.REFRESH_ACTION"
        const val TOGGLE_ACTION = "com.talvalor.points.TOGGLE_CHECK"

        /**
         * A single repository instance shared by every refresh and every widget id.
         */
        val pointsRepository = PointsRepository()

        // 封装刷新逻辑（供 onUpdate 和 onReceive 调用）
        fun refreshWidgets(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetIds: IntArray,
            resetEvent: Boolean = false
        ) {
            // With no widget ids there is nothing to draw or notify, for example when
            // getAppWidgetIds finds no placed widgets.
            if (appWidgetIds.isEmpty()) return

            if (resetEvent) {
                // Writes -1 under "eventsId" before any loading starts; only onUpdate passes true,
                // so the date and boot path keeps the stored id.
                context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                    .edit { putLong("eventsId", -1L) }
            }

            // 1. 立即更新基本UI
            for (appWidgetId in appWidgetIds) {
                // Passing null skips the totals block, so the date labels and click wiring appear
                // at once while statistics are still loading.
                updateView(context, appWidgetManager, appWidgetId, null)
            }

            // 2. 异步加载顶部统计数据
            showTopData(context, appWidgetManager, appWidgetIds)

            // 3. 异步加载积分数据
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    // The factory receives the data and icons are preloaded before the notify
                    // below, so the list finds them when it re-queries its rows.
                    pointsRepository.getPointsData(context).let { data ->
                        PointsRemoteViewsFactory.updateData(data)
                        pointsRepository.preloadIcons(context, data)

                        // Switches to the main thread only for the notify, which makes the list
                        // under lv_points rebuild for all given ids in one call.
                        withContext(Dispatchers.Main) {
                            appWidgetManager.notifyAppWidgetViewDataChanged(
                                appWidgetIds,
                                R.id.lv_points
                            )
                        }
                    }
                } catch (e: Exception) {
                    // A failed load is only logged, and the list keeps whatever the factory
                    // already held.
                    Log.e("Points", "加载失败", e)
                }
            }
        }

        fun updateView(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
            countData: JSONObject? = null
        ) {
            // A fresh RemoteViews replaces the whole widget in updateAppWidget, so each call must
            // set the click intents and the adapter again, not just the text.
            val views = RemoteViews(context.packageName, R.layout.widget_points_layout)

            // 获取一周的日期
            val today = LocalDate.now()
            // with() stays inside the same week: on a Wednesday, MONDAY moves back two days and
            // SUNDAY moves forward four.
            val startDate = today.with(DayOfWeek.MONDAY)
            val endDate = today.with(DayOfWeek.SUNDAY)
            // Weeks start on Monday and need only one day of the month, so a month that begins on
            // a Sunday has that day as week 1 and the next Monday starts week 2.
            val weekOfMonth =
                today.get(WeekFields.of(DayOfWeek.MONDAY, 1).weekOfMonth())
            views.setTextViewText(R.id.tv_date_range, "$startDate ~ $endDate")
            views.setTextViewText(R.id.tv_week_label, "第${weekOfMonth}周")

            val intent = Intent()
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            views.setOnClickPendingIntent(R.id.top_container, pendingIntent)

            // 点击周标签时刷新
            val refreshIntent = Intent(context, PointsWidgetReceiver::class.java).apply {
                action = REFRESH_ACTION
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            }

            // Using the widget id as request code gives each widget its own PendingIntent; with a
            // shared code, FLAG_UPDATE_CURRENT would overwrite the extra and every widget would
            // report the last id.
            val refreshPendingIntent = PendingIntent.getBroadcast(
                context,
                appWidgetId, // 使用唯一ID区分不同widget
                refreshIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )

            views.setOnClickPendingIntent(R.id.tv_week_label, refreshPendingIntent)


            // 设置 RemoteAdapter
            val adapterIntent = Intent(context, PointsRemoteViewsService::class.java).apply {
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                // The time in the URI makes each intent differ under filterEquals, so the host
                // binds a new adapter instead of reusing a cached one.
                data = "widget://points/refresh/$appWidgetId/${System.currentTimeMillis()}".toUri()
            }
            views.setRemoteAdapter(R.id.lv_points, adapterIntent)

            val toggleIntent = Intent(context, PointsWidgetReceiver::class.java).apply {
                action = TOGGLE_ACTION      // 统一用常量
                // 不加 data，不要在 template 里带 extras！
            }
            // A collection template must be mutable so that the fill-in intents of the rows can be
            // merged into it when a row is clicked.
            val togglePendingTemplate = PendingIntent.getBroadcast(
                context,
                0,
                toggleIntent,
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            views.setPendingIntentTemplate(R.id.lv_points, togglePendingTemplate)


            // 设置顶部统计数据
            if (countData != null) {
                try {
                    val pointsPerson = countData.getJSONObject("pointsPerson")
                    // Only the residue score falls back to "0" when pointsPerson is absent.
                    views.setTextViewText(R.id.tv_total, pointsPerson?.getString("residueScore") ?: "0")
                    views.setTextViewText(R.id.tv_week_score, countData.getString("total"))
                    views.setTextViewText(R.id.tv_reward, countData.getString("award"))
                    views.setTextViewText(R.id.tv_penalty, countData.getString("punishment"))
                    views.setTextViewText(R.id.tv_person_name, pointsPerson.getString("name"))
                } catch (e: Exception) {
                    Log.e("Points", "设置数据失败", e)
                }
            }
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }

        /**
         * Starts one coroutine and one appPointsCount call per widget id, so N widgets make N
         * requests, and each redraws only its own widget.
         */
        fun showTopData(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
            for (appWidgetId in appWidgetIds) {
                // 在后台线程加载统计数据
                GlobalScope.launch(Dispatchers.IO) {
                    try {
                        val countData = pointsRepository.appPointsCount(context)
                        Log.d("Points", "统计数据=$countData")

                        // 回到主线程更新UI
                        withContext(Dispatchers.Main) {

                            // 更新数据
                            updateView(context, appWidgetManager, appWidgetId, countData)
                        }

                    } catch (e: Exception) {
                        Log.e("Points", "加载统计数据失败", e)
                    }
                }
            }
        }
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        Log.d("Points", "onUpdate 被调用，widget数量=${appWidgetIds.size}")
        // true clears the stored event id before reloading.
        refreshWidgets(context, appWidgetManager, appWidgetIds, true)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // super runs first, so the standard update broadcasts still reach onUpdate.
        super.onReceive(context, intent)

        // 日期、时间变化或开机时刷新
        when (intent.action) {
            // The week labels depend on today's date, so clock, date or zone changes and a reboot
            // redraw all widgets of this provider, clearing the factory cache first.
            Intent.ACTION_DATE_CHANGED,
            Intent.ACTION_TIME_CHANGED,
            Intent.ACTION_TIMEZONE_CHANGED,
            Intent.ACTION_BOOT_COMPLETED -> {
                val appWidgetManager = AppWidgetManager.getInstance(context)
                val componentName = ComponentName(context, PointWidget::class.java)
                val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)
                PointsRemoteViewsFactory.clearCache()
                refreshWidgets(context, appWidgetManager, appWidgetIds)
            }

            else -> return
        }
    }
}
