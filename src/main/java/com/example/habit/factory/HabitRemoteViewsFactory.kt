/*
 * Supplies the rows of a home-screen collection widget, one per habit, each showing the habit's
 * name, its icon and seven day cells for the current week starting Monday. onDataSetChanged
 * rebuilds the week dates and blocks while habits load from HabitRepository into both the instance
 * list and the shared companion cache, then preloads icons. getCount, getViewAt and getItemId all
 * read that list. getViewAt styles each day cell from its log status and attaches a fill-in intent
 * carrying the habit, log, user, date, status and progress for the click handler.
 */
package com.example.habit.factory

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.util.Log
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.example.habit.R
import com.example.habit.entity.HabitRaw
import com.example.habit.service.HabitRepository
import com.example.habit.util.AppPreferences
import com.example.habit.util.RetrofitClient
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * 数据提供：创建小部件中的每一个列表项
 */
class HabitRemoteViewsFactory(private val ctx: RemoteViewsService, private val intent: Intent) :
    RemoteViewsService.RemoteViewsFactory {

    private val TAG = "Habit"
    private var habitRepository = HabitRepository()
    /* 1. 缓存 */
    companion object {
        // Shared by all factory instances; updateData and clearCache replace it from outside, and
        // each successful refresh overwrites it.
        private var habitCache: List<HabitRaw> = emptyList()
        fun updateData(newList: List<HabitRaw>) { habitCache = newList }
        fun clearCache() { habitCache = emptyList() }
    }

    // 添加volatile修饰，确保工作线程能看到最新值
    @Volatile
    private var list: List<HabitRaw> = emptyList()
    /**
     * Recomputed on every refresh, so the day cells move to a new week without recreating the
     * factory.
     */
    @Volatile
    private var weekDays: List<Calendar> = buildCurrentWeekDays()

    init {
        // Initialised in the constructor so that AppPreferences.userId and AppPreferences.url can
        // be read later in getViewAt.
        AppPreferences.init(ctx)
        RetrofitClient.init(ctx)
        // 每次新的 widget 实例都会执行到这里
        val appWidgetId = intent.getIntExtra(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            -1
        )
        Log.d("Habit", "Factory实例被创建 – widgetId=$appWidgetId")
    }

    // 本周一起的 7 天
    private fun buildCurrentWeekDays(): List<Calendar> {
        val c = Calendar.getInstance()
        // Steps back to Monday: DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so Wednesday (4)
        // goes back (4+5)%7=2 days, Monday (2) goes back 0 and Sunday (1) goes back 6.
        c.add(Calendar.DAY_OF_YEAR, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7))
        // Each day is a clone, so adding offsets 0..6 never changes c or the entries built
        // earlier.
        return (0..6).map { (c.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, it) } }
    }

    override fun onDataSetChanged() {
        Log.d(TAG, "重新加载数据")
        weekDays = buildCurrentWeekDays()
        // Blocks until the load finishes, so getCount and getViewAt, which are called after this
        // returns, see the new list.
        runBlocking(Dispatchers.IO) {
            try {
                val freshList = habitRepository.getHabitData(ctx)
                habitCache = freshList  // 更新缓存
                list = freshList             // 更新 Factory 内部
                habitRepository.preloadIcons(ctx, freshList)

            } catch (e: Exception) {
                Log.e(TAG, "重新加载失败", e)
                // After a failure the widget shows no rows, while habitCache keeps its last
                // successful value.
                list = emptyList()
            }
        }
        Log.d(TAG, "onDataSetChanged, 数据条数=${list.size}")
    }

    // widget下数据条数
    override fun getCount() = list.also { Log.d(TAG, "getCount=${it.size}") }.size

    // 加载每一项数据(title、icon、打卡情况)
    override fun getViewAt(pos: Int): RemoteViews {
        val sharedPreferences = ctx.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        // A stored value of -1 means no id was saved under "user_id", so the id falls back to
        // AppPreferences.userId.
        val sp_userId = sharedPreferences.getInt("user_id", -1)
        val userId = if(sp_userId == -1)
                        AppPreferences.userId
                     else sp_userId
        val item = list[pos]
        val views = RemoteViews(ctx.packageName, R.layout.item_habit_week)
        views.setTextViewText(R.id.tv_name, item.name)
        // 加载图标bitmap
        val iconUrl = item.iconUrl?.let{ AppPreferences.url + it }
        val iconBitmap = iconUrl?.let{ HabitRepository.iconCache[iconUrl]}
        if(iconBitmap != null)
            views.setImageViewBitmap(R.id.iv_icon, iconBitmap)
        else{
            // getViewAt runs off the main thread: the icon is loaded before the row is returned,
            // since the host never sees a change made to it afterwards.
            runBlocking(Dispatchers.IO) {
                try {
                    // Fetches only this row's icon; if it is still missing from the cache
                    // afterwards, the placeholder drawable is shown.
                    habitRepository.preloadOneIcons(ctx, item)
                } catch (e: Exception) {
                    Log.e(TAG, "获取图片失败", e)
                }
                val iconBitmap = iconUrl?.let{ HabitRepository.iconCache[iconUrl]}
                if(iconBitmap != null)
                    views.setImageViewBitmap(R.id.iv_icon, iconBitmap)
                else{
                    views.setImageViewResource(R.id.iv_icon, R.drawable.img)
                }
            }
        }
        val dayViews = listOf(
            R.id.day1, R.id.day2, R.id.day3, R.id.day4,
            R.id.day5, R.id.day6, R.id.day7
        )

        val logs    = item.habitLogs


        weekDays.forEachIndexed { idx, cal ->

            val log = logs[idx]
            val status   = log.status ?: 0
            val logId     = log.id
            val dayNum = log.dayNum ?: 0
            val repeatNum = item.repeatNum ?: 1
            when (status) {

                1 /* 已完打卡 */ -> {
                    views.setInt(dayViews[idx], "setBackgroundResource", R.drawable.bg_habit_green)
                    // A habit done once a day shows a tick; otherwise the cell shows progress, so
                    // dayNum 2 with repeatNum 3 shows "2/3".
                    if(dayNum == 1 && repeatNum == 1)
                        views.setTextViewText(dayViews[idx], "√")
                    else
                        views.setTextViewText(dayViews[idx], "$dayNum/$repeatNum")
                    views.setTextColor(dayViews[idx], Color.WHITE)
                }

                2 /* 已补打卡 */   -> {
                    views.setInt(dayViews[idx], "setBackgroundResource", R.drawable.bg_habit_gray)
                    views.setTextViewText(dayViews[idx], "")
                    views.setTextColor(dayViews[idx], Color.WHITE)
                }

                else /* 0 未完成 */   -> {
                    // Any status other than 1 or 2, including a null one, gives an empty cell.
                    views.setInt(dayViews[idx], "setBackgroundResource", R.drawable.bg_habit_empty)
                    views.setTextViewText(dayViews[idx], "")
                }
            }
            // 4. 打卡块点击事件
            val dateStr = "%04d-%02d-%02d".format(
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DAY_OF_MONTH)
            )

            val blockFill = Intent().apply {
                action = "CLICK_HABIT__${item.id}_DAY_$idx"
                data   = Uri.parse("habit://${item.id}/$idx")
                putExtra("habitId", item.id)
                putExtra("logId",    logId)
                putExtra("userId",   userId)
                putExtra("date",     dateStr)
                putExtra("status",   status)
                putExtra("dayNum", dayNum)
                putExtra("repeatNum", repeatNum)
                Log.d(TAG,"参数- habitId=${item.id}  userId=$userId  date=$dateStr status=$status")
            }
            // The host merges this with the collection's click template, so the receiver gets the
            // extras of the tapped cell.
            views.setOnClickFillInIntent(dayViews[idx], blockFill)
        }

        // 6. 返回该列表项视图
        return views
    }

    /**
     * Habit ids serve as row ids, which matches hasStableIds returning true.
     */
    override fun getItemId(pos: Int) = list[pos].id

    override fun onCreate() {
        Log.d(TAG, "RemoteViewsFactory onCreate")
    }
    override fun onDestroy() {}
    /**
     * Returning null lets the host use its default loading view.
     */
    override fun getLoadingView() = null
    override fun getViewTypeCount() = 1
    override fun hasStableIds() = true

}
