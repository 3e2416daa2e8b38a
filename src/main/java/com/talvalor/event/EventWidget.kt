package com.talvalor.event

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews

import com.talvalor.event.repository.EventRepository
import com.talvalor.event.service.EventWidgetService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EventWidget : AppWidgetProvider() {

    companion object {
        const val REFRESH_ACTION = "com.talvalor.event.REFRESH_ACTION"

        /**
         * The data fetch and image preload run off the main thread, and the widget is drawn once
         * they are done, so the callers (uiThread JS methods and broadcast receivers) never block.
         */
        fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) = GlobalScope.launch(Dispatchers.Main) {
            val eventRepository = EventRepository()
            
            // 获取数据，失败时使用空列表
            val eventList = try {
                // Any failure falls back to an empty list, so the widget is still drawn with no
                // rows.
                withContext(Dispatchers.IO) {
                    eventRepository.getEventData(context)
                }
            } catch (e: Exception) {
                emptyList()
            }
            
            // 加载widget布局
            val views = RemoteViews(context.packageName, R.layout.widget_event)

            // 预加载图片
            withContext(Dispatchers.IO) {
                // Images are loaded before the adapter is bound, so the list factory can find them
                // when rows are built.
                eventRepository.preloadImages(context, eventList)
            }

            /* start 通过ListView将数据显示出来 */
            // 设置适配器 方法1：通过Intent传递数据
            val intent = Intent(context, EventWidgetService::class.java)
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            // 需设置Uri，确保Intent的唯一性。如果不设置的话可能不会刷新
            intent.data = Uri.parse("widget://eventList/$appWidgetId/${System.currentTimeMillis()}")
            views.setRemoteAdapter(R.id.lv_event, intent)
            /* end 通过ListView将数据显示出来 */

            /* start 用于刷新小组件的点击事件 */
            // 用于触发 onReceive 中的刷新
            val clickIntent = Intent(context, EventWidget::class.java)
            clickIntent.action = REFRESH_ACTION
            clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            // 需携带Uri，确保Intent的唯一性。如果不设置的话可能不会刷新
            clickIntent.data = Uri.parse("widget://eventRefresh/$appWidgetId/${System.currentTimeMillis()}")
            // The timestamped data Uri also makes every click intent distinct. Each widget id
            // keeps its own pending intent.
            val clickPendingIntent = PendingIntent.getBroadcast(
                context,
                // 请求码使用当前 appWidget 的 id
                appWidgetId,
                clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            // 为标题设置点击事件，然后进行刷新
            views.setOnClickPendingIntent(R.id.tv_event_title, clickPendingIntent)
            /* end 用于刷新小组件的点击事件 */

            // 更新appWidget
            appWidgetManager.updateAppWidget(appWidgetId, views)
            // 通知数据已更新。提示系统更新 appWidget 的 ListView 数据
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.lv_event)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The base class dispatches standard widget broadcasts such as APPWIDGET_UPDATE to
        // onUpdate. Only the custom refresh action is handled here.
        super.onReceive(context, intent)

        // 如果接收到REFRESH_ACTION广播
        if (REFRESH_ACTION == intent.action) {
            // 获取当前接收到的 appWidget 的 id
            val appWidgetId = intent.getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
            )
            // 更新appWidget
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                val appWidgetManager = AppWidgetManager.getInstance(context)
                updateWidget(context, appWidgetManager, appWidgetId)
            }
        }
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // 更新所有的 appWidget
        for (appWidgetId in appWidgetIds) {
            // Each widget is drawn once its own fetch finishes.
            updateWidget(context, appWidgetManager, appWidgetId)
        }
    }
}
