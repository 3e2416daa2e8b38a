package com.talvalor.calendarlibrary.service

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.talvalor.calendarlibrary.R
import com.talvalor.calendarlibrary.entity.Matter
import com.talvalor.calendarlibrary.respository.CalendarRepository
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

class TodoRemoteViewsFactory(
    private val context: Context,
    private val intent: Intent
) : RemoteViewsService.RemoteViewsFactory {

    private val TAG = "MyCalendar"
    /**
     * Shared state: only loadTodoData writes it, getCount and getViewAt read it, and onDestroy
     * empties it.
     */
    private var todoList: MutableList<Matter> = mutableListOf()
    private val calendarRepository = CalendarRepository()

    override fun onCreate() {
        Log.d(TAG, "TodoRemoteViewsFactory onCreate")
    }

    override fun onDataSetChanged() {
        Log.d(TAG, "TodoRemoteViewsFactory onDataSetChanged")
        // 同步等待数据加载，超时则保留当前列表
        try {
            // runBlocking holds the caller until the block ends, and withTimeoutOrNull yields null
            // after DATA_LOAD_TIMEOUT_MS, which the elvis turns into false.
            val loaded = runBlocking(Dispatchers.IO) {
                withTimeoutOrNull(DATA_LOAD_TIMEOUT_MS) {
                    loadTodoData()
                    true
                } ?: false
            }
            if (!loaded) {
                Log.w(TAG, "待办事项加载超时，保留旧数据")
            }
        } catch (e: Exception) {
            Log.e(TAG, "onDataSetChanged 异常: ${e.message}")
        }
    }

    suspend fun loadTodoData() {
        val date = getSelectedDate()
        Log.d(TAG, "待办事项查询日期: $date")

        // The cache is applied first so that a query that times out still leaves that day's cached
        // rows. An empty filtered cache leaves the old list untouched.
        val cached = calendarRepository.getCachedMatterData(context, date)
        val cachedFiltered = cached.filter { it.dayStatus != 1 }
        if (cachedFiltered.isNotEmpty()) {
            todoList.clear()
            todoList.addAll(cachedFiltered)
            Log.d(TAG, "已先恢复待办缓存: ${cachedFiltered.size} 条")
        }

        val allMatters = calendarRepository.getMatterDataByDay(context, date)
        // 过滤掉 dayStatus 为 1 的事项
        val filtered = allMatters.filter { it.dayStatus != 1 }
        Log.d(TAG, "待办事项总数: ${allMatters.size}, 过滤后: ${filtered.size}")

        // The list is replaced even when filtered is empty, so a day with no pending items shows
        // no rows.
        todoList.clear()
        todoList.addAll(filtered)
    }

    private fun getSelectedDate(): String {
        val sp = context.getSharedPreferences("calendar_widget", Context.MODE_PRIVATE)
        val selectedDate = sp.getString("selected_date", getTodayDate())
        Log.d(TAG, "获取选中日期: $selectedDate")
        // The elvis only satisfies the nullable return type of getString, because a default was
        // already passed.
        return selectedDate ?: getTodayDate()
    }

    private fun getTodayDate(): String {
        val cal = Calendar.getInstance()
        val todayDate =
            "%04d-%02d-%02d".format(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))
        Log.d(TAG, "今天日期: $todayDate")
        return todayDate
    }

    override fun onDestroy() {
        Log.d(TAG, "TodoRemoteViewsFactory onDestroy")
        todoList.clear()
    }

    override fun getCount(): Int {
        val count = todoList.size
        Log.d(TAG, "待办事项数量: $count")
        return count
    }

    override fun getViewAt(position: Int): RemoteViews {
        Log.d(TAG, "getViewAt position=$position, listSize=${todoList.size}")
        // An out-of-range position returns a bare item layout instead of throwing.
        if (position < 0 || position >= todoList.size) {
            Log.e(TAG, "位置越界: $position, 总数: ${todoList.size}")
            return RemoteViews(context.packageName, R.layout.item_todo)
        }

        val item = todoList[position]
        val remoteViews = RemoteViews(context.packageName, R.layout.item_todo)

        // typeId 1 gives a red dot, 2 gives orange, and any other value gives blue.
        val dotRes = when (item.typeId) {
            1 -> R.drawable.bg_todo_dot_red
            2 -> R.drawable.bg_todo_dot_orange
            else -> R.drawable.bg_todo_dot_blue
        }
        remoteViews.setImageViewResource(R.id.tv_todo_point, dotRes)

        try {
            remoteViews.setTextViewText(R.id.tv_todo_content, item.title ?: "无标题")

            // A value ending in " 09:30:00" gives "09:30", one containing "T14:05" gives "14:05",
            // and a value without either separator keeps its first five characters.
            val timePart = item.startTime?.let { timeStr ->
                when {
                    timeStr.isEmpty() -> ""
                    timeStr.contains(" ") -> timeStr.substringAfterLast(" ").take(5)
                    timeStr.contains("T") -> timeStr.substringAfter("T").take(5)
                    else -> timeStr.take(5)
                }
            } ?: ""

            // An empty time, or a null startTime, hides the time view entirely.
            if (timePart.isNotBlank()) {
                remoteViews.setViewVisibility(R.id.tv_todo_date, View.VISIBLE)
                remoteViews.setTextViewText(R.id.tv_todo_date, timePart)
            } else {
                remoteViews.setViewVisibility(R.id.tv_todo_date, View.GONE)
            }

            // 整个 item_todo_root 的点击携带 matter_id
            val fillInIntent = Intent().apply {
                // A null id is sent as -1. The fill-in intent only takes effect together with a
                // pending-intent template set on the collection view.
                putExtra("matter_id", item.id ?: -1)
            }
            remoteViews.setOnClickFillInIntent(R.id.item_todo_root, fillInIntent)

            Log.d(TAG, "渲染待办事项: ${item.title}")
        } catch (e: Exception) {
            // The row is still returned, showing error text with the time hidden, so one bad item
            // does not break the list.
            Log.e(TAG, "getViewAt 渲染异常: ${e.message}", e)
            remoteViews.setTextViewText(R.id.tv_todo_content, "渲染错误")
            remoteViews.setTextViewText(R.id.tv_todo_date, "")
            remoteViews.setViewVisibility(R.id.tv_todo_date, View.GONE)
        }

        return remoteViews
    }

    override fun getLoadingView(): RemoteViews {
        Log.d(TAG, "getLoadingView")
        // Shown in place of rows that are not yet ready, using the same item layout with a loading
        // text.
        return RemoteViews(context.packageName, R.layout.item_todo).apply {
            setTextViewText(R.id.tv_todo_content, "加载中...")
            setTextViewText(R.id.tv_todo_date, "")
            setViewVisibility(R.id.tv_todo_date, View.GONE)
        }
    }

    override fun getViewTypeCount(): Int = 1

    override fun getItemId(position: Int): Long = position.toLong()

    // Ids are positions, which shift when a done item leaves the list, so they are not stable.
    override fun hasStableIds(): Boolean = false

    companion object {
        /**
         * Upper limit in milliseconds on the blocking load in onDataSetChanged.
         */
        private const val DATA_LOAD_TIMEOUT_MS = 3500L
    }
}
