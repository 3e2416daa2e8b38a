/*
 * Supplies the rows of a home-screen collection widget, one per points rule, each with a name,
 * score, icon and a Monday-to-Sunday strip of seven day badges. The host calls onDataSetChanged
 * first, which rebuilds the week and replaces the row list from the repository, falling back to
 * the shared companion cache when loading fails. getViewAt then reads that list, blocking on the
 * IO dispatcher to fetch a missing icon, and derives each badge from that day's record. Clicks are
 * attached only when the stored creator id matches the current user, and each click carries a
 * fill-in intent that names its rule and date.
 */
package com.talvalor.points.factory

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import com.talvalor.points.R
import com.talvalor.points.entity.Points
import com.talvalor.points.repository.PointsRepository
import com.talvalor.points.util.AppPreferences
import com.talvalor.points.util.RetrofitClient

import java.util.Calendar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * 小部件数据适配器：负责单个Item的布局设置与子View点击意图填充
 * 展示积分规则的每日记录
 * @param ctx RemoteViewsService上下文
 * @param intent 包含appWidgetId的意图，用于区分小部件实例
 */
class PointsRemoteViewsFactory(
    private val ctx: RemoteViewsService,           // RemoteViewsService上下文
    private val intent: Intent       // 包含小部件ID的意图
) : RemoteViewsService.RemoteViewsFactory {

    companion object {
        /**
         * Lives in the companion, so it is shared by every factory instance and survives a new
         * factory being created.
         */
        private var pointsCache: List<Points> = emptyList()

        fun updateData(newList: List<Points>) {
            pointsCache = newList
        }

        fun clearCache() {
            pointsCache = emptyList()
        }
    }

    @Volatile
    private var list: List<Points> = emptyList()
    private val URL = PointsRepository.URL
    private val TAG = "Points"
    private var pointsRepository = PointsRepository()
    @Volatile
    private var weekDays: List<Calendar> = buildCurrentWeekDays()

    // 构造(含服务上下文 + 意图)
    init {
        // 初始化网络客户端并重置 eventsId
        RetrofitClient.init(ctx)
        val sp = ctx.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        // Resets eventsId to -1 whenever the host creates a new factory.
        sp.edit().putLong("eventsId", -1L).apply()
        Log.d(TAG, "Factory实例被创建 – widgetId=${intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)}")
    }

    private fun buildCurrentWeekDays(): List<Calendar> {
        val cal = Calendar.getInstance()
        // 周一为一周的第一天
        val offset = (cal[Calendar.DAY_OF_WEEK] + 5) % 7   // 周一=0 … 周日=6
        cal.add(Calendar.DAY_OF_YEAR, -offset)              // 退回本周一
        // Each day is a clone, so adding i days never moves the shared Monday calendar; the time
        // of day is carried over unchanged.
        return List(7) { (cal.clone() as Calendar).also { c -> c.add(Calendar.DAY_OF_YEAR, it) } }
    }

    /**
     * 初次加载或刷新时触发
     * 刷新weekDays并从仓库重新加载数据
     */
    override fun onDataSetChanged() {
        weekDays = buildCurrentWeekDays()
        // Shows the cached rows first, so a failed load below still leaves the previous data in
        // place.
        list = pointsCache
        Log.d(TAG, "缓存为空，重新加载数据")

        // The host calls this off the main thread, so blocking here until the load finishes is
        // allowed.
        runBlocking(Dispatchers.IO) {
            try {
                pointsRepository.getPointsData(ctx).also {
                    pointsCache = it
                    list = it
                    pointsRepository.preloadIcons(ctx, it)
                }
            } catch (e: Exception) {
                Log.e(TAG, "重新加载失败", e)
            }
        }

        Log.d(TAG, "onDataSetChanged, 数据条数=${list.size}")
    }

    override fun onCreate() {
        Log.d(TAG, "RemoteViewsFactory onCreate")
    }

    /**
     * 返回数据条数
     */
    override fun getCount(): Int {
        Log.d(TAG, "getCount=${list.size}")
        return list.size
    }

    /**
     * 核心：给第 pos 个条目生成 RemoteViews
     * @param pos 当前项的位置
     */
    override fun getViewAt(pos: Int): RemoteViews {
        // 是否编辑
        val sp = ctx.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        val userId = AppPreferences.getUserId()
        val createUserId = sp.getLong("createUserId", -1)
        // Editing is enabled only when the creator id stored in preferences equals the current
        // user id, for example 42 and 42.
        val isEdit = createUserId.toInt() == userId
        Log.d(TAG, "是否编辑- isEdit=$isEdit - createUserId=$createUserId - userId=$userId")
        val pointInfo = list[pos]
        // 布局
        val rv = RemoteViews(ctx.packageName, R.layout.item_points_week)
        // 名称 + 积分
        rv.setTextViewText(R.id.tv_name, "${pointInfo.name}(${pointInfo.score})")

        // The full URL is also the key into iconCache, so it has to match the key used by the
        // preload calls.
        val fullUrl = pointInfo.iconUrl?.let { URL + it }
        val bmp = fullUrl?.let { PointsRepository.iconCache[it] }
        if (bmp != null) {
            rv.setImageViewBitmap(R.id.iv_icon, bmp)
        } else {
            // getViewAt runs off the main thread: the icon is loaded before the row is returned,
            // since the host never sees a change made to it afterwards.
            runBlocking(Dispatchers.IO) {
                try {
                    pointsRepository.preloadOneIcons(ctx, pointInfo)
                } catch (e: Exception) {
                    Log.e(TAG, "获取图片失败", e)
                }
                val loaded = fullUrl?.let { PointsRepository.iconCache[it] }
                if (loaded != null) {
                    rv.setImageViewBitmap(R.id.iv_icon, loaded)
                } else {
                    // 下载失败时回退到本地占位图
                    rv.setImageViewResource(R.id.iv_icon, R.drawable.img)
                }
            }
        }

        // 积分记录
        val recordList = pointInfo.pointsRecords

        // 七个日期格子id
        val days = arrayOf(
            R.id.day1, R.id.day2, R.id.day3,
            R.id.day4, R.id.day5, R.id.day6, R.id.day7
        )

        // This expects pointsRecords to hold at least seven entries, one for each weekday starting
        // Monday.
        weekDays.forEachIndexed { i, cal ->
            val status = (recordList[i].status ?: 1)
            val recordScore = recordList[i].score ?: 0
            // 分数小于0标记为-1，等于0标记为2，否则沿用记录状态
            var state = status
            // Score checks override status: status 0 with score 5 gives state 0 (green √), score 0
            // gives 2 (empty), and score -3 gives -1 (red ×).
            if (recordScore < 0) state = -1
            if (recordScore == 0) state = 2
            // 背景、勾
            when (state) {
                -1 -> {
                    rv.setInt(days[i], "setBackgroundResource", R.drawable.bg_badge_red)
                    rv.setTextViewText(days[i], "×")
                    rv.setTextColor(days[i], 0xFFFFFFFF.toInt())
                }
                0 -> {
                    rv.setInt(days[i], "setBackgroundResource", R.drawable.bg_badge_green)
                    rv.setTextViewText(days[i], "√")
                    rv.setTextColor(days[i], 0xFFFFFFFF.toInt())
                }
                else -> {
                    rv.setInt(days[i], "setBackgroundResource", R.drawable.bg_badge_empty)
                    rv.setTextViewText(days[i], "")
                    if (!isEdit) {
                        rv.setInt(days[i], "setBackgroundResource", R.drawable.bg_badge_empty)
                        rv.setTextViewText(days[i], "")
                    }
                }
            }
            // 每行日期的点击意图
            val fillIntent = Intent().apply {
                action = "CLICK_POINTS__${pointInfo.id}_DAY_$i"
                // Fill-in intents that differ only in extras are treated as equal, so the per-cell
                // data URI keeps each badge's click distinct.
                data = Uri.parse("points://${pointInfo.id}/$i")   // 让 action+data 唯一
                putExtra("pointsId", pointInfo.id)                    // 积分规则ID
                putExtra("score", pointInfo.score)
                putExtra("userId", userId)
                putExtra("date",  String.format("%04d-%02d-%02d",
                    cal[Calendar.YEAR], cal[Calendar.MONTH] + 1, cal[Calendar.DAY_OF_MONTH]))
                // This sends the derived state rather than the raw record status.
                putExtra("status", state)
            }
            // 编辑状态才添加日期打卡点击事件
            Log.d(TAG, "参数- pointsId=${pointInfo.id}" +
                    "  userId=" + userId +
                    "  date=${fillIntent.getStringExtra("date")}" +
                    " score=$recordScore")
            if (isEdit) {
                rv.setOnClickFillInIntent(days[i], fillIntent)
            }
        }

        return rv
    }

    /**
     * Returning null lets the host show its default loading view.
     */
    override fun getLoadingView(): RemoteViews? = null       // 可自定义
    override fun getViewTypeCount(): Int = 1
    /**
     * Because stable ids are declared, rule ids must be unique across the list.
     */
    override fun getItemId(pos: Int): Long = list[pos].id
    override fun hasStableIds(): Boolean = true

    override fun onDestroy() { }
}
