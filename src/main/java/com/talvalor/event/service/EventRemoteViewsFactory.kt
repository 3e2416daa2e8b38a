/*
 * Supplies the rows of an app widget list: it loads event items from EventRepository, warms the
 * repository's shared image cache, and builds one RemoteViews row per item. The host calls
 * onCreate or onDataSetChanged, and loadData then sets loadingState. getCount and getViewAt both
 * read loadingState to choose between real rows and a single placeholder row. A background
 * drawable is picked per position during loading, so getViewAt only looks it up. Images come from
 * EventRepository.imageCache, and a cache miss triggers one blocking reload for that item before
 * the row is returned.
 */
package com.talvalor.event.service

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import com.talvalor.event.R
import com.talvalor.event.entity.EventItem
import com.talvalor.event.repository.EventRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * Widget 列表数据工厂
 *
 * 职责：
 * 1. onCreate / onDataSetChanged 重新拉取数据并预热图片缓存
 * 2. getViewAt 同步读内存缓存填充 RemoteViews
 * 3. 图片未缓存时先显示占位图，并在后台重试加载
 */
class EventRemoteViewsFactory(
    private val context: Context,
    private val intent: Intent
) : RemoteViewsService.RemoteViewsFactory {

    companion object {
        private const val TAG = "EventWidget"
    }

    /**
     * Holds 0 while loading, 1 when events has rows, and 2 when the load returned nothing or
     * threw.
     */
    private var loadingState = 0
    private val repository = EventRepository()
    /**
     * Cleared and refilled by loadData; getViewAt, colorResByPosition and getItemId all index into
     * this list by position.
     */
    private val events = ArrayList<EventItem>()

    override fun onCreate() {
        Log.d(TAG, "EventRemoteViewsFactory onCreate")
        loadingState = 0
        loadData()
    }

    override fun onDataSetChanged() {
        Log.d(TAG, "EventRemoteViewsFactory onDataSetChanged")
        loadData()
    }

    private fun loadData() {
        loadingState = 0
        try {
            // 在 IO 线程加载数据并预热图片缓存
            runBlocking(Dispatchers.IO) {
                // The caller is held until the repository returns, and preloadImages finishes
                // inside the same block, so the cache is warm before the first getViewAt.
                events.clear()
                val data = repository.getEventData(context)
                events.addAll(data)
                repository.preloadImages(context, data)
            }
            // 填充颜色映射
            colorResByPosition.clear()
            // Colour follows the event id, not the position; e.g. id 7 with five pool entries
            // gives 7 % 5 = 2, the third drawable.
            events.forEachIndexed { index, event ->
                colorResByPosition[index] = colorPool[event.id % colorPool.size]
            }
            // An empty result is handled like a failure: state 2 makes getCount report one row
            // showing the empty message.
            loadingState = if (events.isEmpty()) 2 else 1
            Log.d(TAG, "加载了 ${events.size} 条事件数据，状态: $loadingState")
        } catch (e: Exception) {
            Log.e(TAG, "loadData failed: ${e.message}", e)
            // State 2 keeps getViewAt from reading colorResByPosition, so its old entries go
            // unused.
            events.clear()
            loadingState = 2
        }
    }

    override fun getCount(): Int {
        // The loading and empty states still report one row so their placeholder is shown; e.g. 3
        // events in state 1 give 3, and state 0 or 2 gives 1.
        val count = if (loadingState == 1) events.size else 1
        Log.d(TAG, "getCount: $count (loadingState: $loadingState)")
        return count
    }

    override fun getViewAt(position: Int): RemoteViews {
        Log.d(TAG, "getViewAt position: $position, loadingState: $loadingState")

        // 加载中占位
        if (loadingState == 0) {
            return RemoteViews(context.packageName, R.layout.item_event).apply {
                setTextViewText(R.id.tv_event_name, "加载中...")
                setTextViewText(R.id.tv_event_date, "请稍候")
                setTextViewText(R.id.tv_event_days_num, "")
                setTextViewText(R.id.tv_event_days_unit, "")
                setImageViewResource(R.id.iv_event_bg, R.drawable.bg_event_image_placeholder)
            }
        }
        // 空数据占位
        if (loadingState == 2) {
            return RemoteViews(context.packageName, R.layout.item_event).apply {
                setTextViewText(R.id.tv_event_name, "暂无数据")
                setTextViewText(R.id.tv_event_date, "请进入纪念日模块添加数据")
                setTextViewText(R.id.tv_event_days_num, "")
                setTextViewText(R.id.tv_event_days_unit, "")
                setImageViewResource(R.id.iv_event_bg, R.drawable.bg_event_image_placeholder)
            }
        }

        val views = RemoteViews(context.packageName, R.layout.item_event)
        // Covers a position requested after the list shrank; the unfilled item_event row is
        // returned.
        if (position < 0 || position >= events.size) {
            Log.w(TAG, "position $position 超出范围")
            return views
        }

        val event = events[position]
        val lunarSuffix = if (event.type == 1) "[农历]" else ""

        views.setTextViewText(R.id.tv_event_name, event.eventName?.takeIf { it.isNotBlank() } ?: "未命名纪念日")
        // nextTime is used when present, otherwise time; formatDate may add its own lunar tag from
        // leapMonth, separate from the type-based suffix.
        views.setTextViewText(R.id.tv_event_date, formatDate(event.nextTime ?: event.time, event.leapMonth) + lunarSuffix)
        // A days value of 0 shows a single character instead of a number and hides the unit.
        views.setTextViewText(R.id.tv_event_days_num, if (event.days == 0) "今" else event.days.toString())
        views.setTextViewText(R.id.tv_event_days_unit, if (event.days == 0) "" else "天")

        // 背景色从预计算 map 读取
        views.setTextColor(R.id.tv_event_days_num, Color.WHITE)
        // ARGB white with alpha 0xCC, about 80% opacity, so the unit is dimmer than the number.
        views.setTextColor(R.id.tv_event_days_unit, 0xCCFFFFFF.toInt())
        // Falls back to the default drawable when the map has no entry for this position.
        val colorRes = colorResByPosition[position] ?: R.drawable.bg_event_days
        // Calls setBackgroundResource on the view by method name, with the drawable id as its int
        // argument.
        views.setInt(R.id.fl_event_days, "setBackgroundResource", colorRes)

        // 图片从内存缓存同步填充，命中直接用，未命中显示占位图并后台重试
        val imageUrl = repository.resolveImageUrl(event.background)
        // A null URL means the event has no resolvable background, so the placeholder is set
        // directly.
        if (imageUrl != null) {
            val cachedBitmap = EventRepository.imageCache.get(imageUrl)
            if (cachedBitmap != null) {
                views.setImageViewBitmap(R.id.iv_event_bg, cachedBitmap)
                Log.d(TAG, "position $position 图片缓存命中: $imageUrl")
            } else {
                views.setImageViewResource(R.id.iv_event_bg, R.drawable.bg_event_image_placeholder)
                // getViewAt runs off the main thread: the retry ends before the row is returned,
                // since the host never sees a change made to it afterwards.
                runBlocking(Dispatchers.IO) {
                    try {
                        // Loads only this event's image; the bitmap is then read back from the
                        // shared cache.
                        repository.preloadOneImage(context, event)
                        val retryBitmap = EventRepository.imageCache.get(imageUrl)
                        if (retryBitmap != null) {
                            views.setImageViewBitmap(R.id.iv_event_bg, retryBitmap)
                            Log.d(TAG, "position $position 异步重试成功: $imageUrl")
                        } else {
                            Log.w(TAG, "position $position 图片加载失败，使用默认图")
                        }
                    } catch (e: Exception) {
                        // The exception is logged and not rethrown, so the row still returns with
                        // the placeholder.
                        Log.e(TAG, "position $position 异步加载异常: ${e.message}")
                    }
                }
            }
        } else {
            views.setImageViewResource(R.id.iv_event_bg, R.drawable.bg_event_image_placeholder)
        }
        return views
    }

    /**
     * Shown by the host while a row is being built; it has the same content as the state-0
     * placeholder.
     */
    override fun getLoadingView(): RemoteViews {
        Log.d(TAG, "getLoadingView")
        return RemoteViews(context.packageName, R.layout.item_event).apply {
            setTextViewText(R.id.tv_event_name, "加载中...")
            setTextViewText(R.id.tv_event_date, "请稍候")
            setTextViewText(R.id.tv_event_days_num, "")
            setTextViewText(R.id.tv_event_days_unit, "")
            setImageViewResource(R.id.iv_event_bg, R.drawable.bg_event_image_placeholder)
        }
    }

    override fun getViewTypeCount(): Int = 1
    /**
     * Uses the event id for an in-range position and the position otherwise; with hasStableIds
     * true, the host treats these ids as stable across refreshes.
     */
    override fun getItemId(position: Int): Long = events.getOrNull(position)?.id?.toLong() ?: position.toLong()
    override fun hasStableIds(): Boolean = true
    override fun onDestroy() {
        Log.d(TAG, "EventRemoteViewsFactory onDestroy")
        events.clear()
        colorResByPosition.clear()
    }

    /** position -> 背景色drawable资源ID，getViewAt 从这里读取 */
    private val colorResByPosition = mutableMapOf<Int, Int>()

    /**
     * Five drawables, indexed in loadData by event id modulo the pool size.
     */
    private val colorPool = intArrayOf(
        R.drawable.bg_event_days, R.drawable.bg_event_days_blue, R.drawable.bg_event_days_green,
        R.drawable.bg_event_days_purple, R.drawable.bg_event_days_orange
    )

    private fun formatDate(date: String?, leapMonth: Int): String {
        // Keeps the first ten characters and turns dashes into slashes; a null or shorter string
        // yields an empty result, which also skips the lunar tag.
        val baseDate = date?.takeIf { it.length >= 10 }?.take(10)?.replace("-", "/") ?: ""
        return if (baseDate.isNotEmpty() && leapMonth == 1) "$baseDate [农历]" else baseDate
    }
}
