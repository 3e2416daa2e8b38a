/*
 * Supplies a home-screen collection widget with one cell per calendar day of a month.
 * onDataSetChanged blocks its thread on an IO coroutine with a time limit. Inside it,
 * generateCalendarData picks the month from shared preferences, loads cached days into list, and
 * then lets getMonthData replace them with fetched days. getCount and getViewAt only read list,
 * which is the one mutable field shared between loading and rendering. Each cell is styled by
 * comparing its day with today and with the selected date stored in the same preferences file.
 */
package com.talvalor.calendarlibrary.service

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.alibaba.fastjson.JSON
import com.talvalor.calendarlibrary.R
import com.talvalor.calendarlibrary.entity.CalendarDay
import com.talvalor.calendarlibrary.respository.CalendarRepository
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/** 日历小部件数据提供器 */
class CalendarRemoteViewsFactory(
    private val context: Context,
    private val intent: Intent
) : RemoteViewsService.RemoteViewsFactory {

    companion object {
        /**
         * Bounds the whole load, both the cache read and the fetch; when it expires,
         * withTimeoutOrNull yields null and completed becomes false.
         */
        private const val DATA_LOAD_TIMEOUT_MS = 3500L
        private const val TAG = "MyCalendar"
    }

    /**
     * Starts empty, so the widget shows no cells until the first load assigns it.
     */
    private var list: List<CalendarDay> = emptyList()
    /**
     * A getter, so each read builds a fresh Calendar for the current moment.
     */
    private val today get() = Calendar.getInstance()
    private val calendarRepository = CalendarRepository()
    /**
     * MONTH is zero-based, hence the +1: month index 2 and day 5 format as yyyy-03-05.
     */
    private val todayStr get() = String.format("%04d-%02d-%02d", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH))

    init {
        Log.d(TAG, "今天日期: $todayStr")
    }

    override fun onCreate() {
        Log.d(TAG, "CalendarRemoteViewsFactory onCreate")
    }

    override fun onDataSetChanged() {
        Log.d(TAG, "CalendarRemoteViewsFactory onDataSetChanged")
        try {
            // runBlocking holds the calling thread until the load ends or times out, so the
            // getCount call that follows sees the new list.
            val completed = runBlocking(Dispatchers.IO) {
                withTimeoutOrNull(DATA_LOAD_TIMEOUT_MS) {
                    generateCalendarData()
                    true
                } ?: false
            }
            // After a timeout, list keeps whatever was last assigned, which may already be this
            // run's cached days.
            if (!completed) {
                Log.w(TAG, "日历数据加载超时，保留旧数据")
            }
        } catch (e: Exception) {
            Log.e(TAG, "onDataSetChanged 异常: ${e.message}")
        }
    }

    /**
     * Falls back to the current month when current_month is missing or empty, has no dash, or has
     * non-numeric parts; a month part of 7 becomes MONTH 6, and queryMonth then ends in -07-01.
     */
    suspend fun generateCalendarData() {
        withContext(Dispatchers.IO) {
            val sp = context.getSharedPreferences("calendar_widget", Context.MODE_PRIVATE)
            val currentMonth = sp.getString("current_month", "")
            val cal = Calendar.getInstance()
            if (!currentMonth.isNullOrEmpty()) {
                val parts = currentMonth.split("-")
                if (parts.size >= 2) {
                    val year = parts[0].toIntOrNull()
                    val month = parts[1].toIntOrNull()
                    if (year != null && month != null) {
                        // The day is set to 1 before the month changes, so a current day such as
                        // 31 cannot roll a lenient Calendar into the following month.
                        cal.set(Calendar.DAY_OF_MONTH, 1)
                        cal.set(Calendar.YEAR, year)
                        cal.set(Calendar.MONTH, month - 1)
                    }
                }
            }
            val queryMonth = String.format("%04d-%02d-01", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1)
            Log.d(TAG, "当前请求月份: $queryMonth")
            // The cache is applied first so the grid can still show this month if the network call
            // below fails or runs past the timeout; a month never cached shows no days rather than
            // another month's.
            val cachedDays = calendarRepository.getCachedCalendarData(context, queryMonth)
            list = cachedDays
            if (cachedDays.isNotEmpty()) {
                Log.d(TAG, "已先恢复日历缓存: ${cachedDays.size} 条")
            }
            getMonthData(queryMonth)
        }
    }

    /**
     * Only a non-empty result replaces list, so an empty reply or a caught exception leaves the
     * cached days in place.
     */
    private suspend fun getMonthData(queryMonth: String) {
        try {
            val days = calendarRepository.getCalendarDataByMonth(context, queryMonth)
            Log.d(TAG, "getMonthData 获取到 ${days.size} 条数据")
            if (days.isNotEmpty()) {
                list = days
            }
        } catch (e: Exception) {
            Log.e(TAG, "接口请求失败=${e.message}")
        }
    }

    override fun getCount(): Int {
        Log.d(TAG, "getCount=${list.size}")
        return list.size
    }

    override fun getViewAt(position: Int): RemoteViews {
        Log.d(TAG, "getViewAt position=$position")
        return showDayView(position)
    }

    private fun showDayView(position: Int): RemoteViews {
        Log.d(TAG, "showDayView position=$position, list.size=${list.size}")
        // Out-of-range positions get a blank cell instead of an exception.
        if (position < 0 || position >= list.size) {
            Log.e(TAG, "位置越界: $position, 总数: ${list.size}")
            return RemoteViews(context.packageName, R.layout.item_calendar_day)
        }
        return try {
            val day = list[position]
            val row = RemoteViews(context.packageName, R.layout.item_calendar_day)
            row.setTextViewText(R.id.tv_solar, day.solarDay.toString())
            row.setTextViewText(R.id.tv_lunar, day.lunarDay)
            val sp = context.getSharedPreferences("calendar_widget", Context.MODE_PRIVATE)
            // With no stored selection this falls back to today, so today counts as both today and
            // selected and takes the first branch.
            val selectedDate = sp.getString("selected_date", todayStr)
            // A day matches if either dateKey or date equals the string. todayStr is read afresh,
            // so a factory that lives past midnight marks the new day.
            val isToday = day.dateKey == todayStr || day.date == todayStr
            val isSelected = day.dateKey == selectedDate || day.date == selectedDate
            Log.d(TAG, "日期: ${day.dateKey}, isToday: $isToday, isSelected: $isSelected")
            // Selection adds the border drawable, and today makes the number blue; a day that is
            // neither gets black text in its own month and grey text otherwise.
            if (isToday && isSelected) {
                row.setInt(R.id.day_container, "setBackgroundResource", R.drawable.bg_selected_border)
                row.setTextColor(R.id.tv_solar, Color.parseColor("#2196F3"))
            } else if (isToday) {
                row.setInt(R.id.day_container, "setBackgroundColor", Color.TRANSPARENT)
                row.setTextColor(R.id.tv_solar, Color.parseColor("#2196F3"))
            } else if (isSelected) {
                row.setInt(R.id.day_container, "setBackgroundResource", R.drawable.bg_selected_border)
                row.setTextColor(R.id.tv_solar, Color.BLACK)
            } else {
                row.setInt(R.id.day_container, "setBackgroundColor", Color.TRANSPARENT)
                if (day.currentMonth) {
                    row.setTextColor(R.id.tv_solar, Color.BLACK)
                } else {
                    row.setTextColor(R.id.tv_solar, Color.parseColor("#CCCCCC"))
                }
            }
            // Both marks start hidden, so the branches below only need to show one.
            row.setViewVisibility(R.id.tv_rest_mark, View.GONE)
            row.setViewVisibility(R.id.tv_rest_work, View.GONE)
            // Type 2 shows 假 and type 1 shows 休, before day.data can override the mark.
            if (day.type == 2) {
                row.setViewVisibility(R.id.tv_rest_mark, View.VISIBLE)
                row.setTextViewText(R.id.tv_rest_mark, "假")
            } else if (day.type == 1) {
                row.setViewVisibility(R.id.tv_rest_mark, View.VISIBLE)
                row.setTextViewText(R.id.tv_rest_mark, "休")
            } else {
                row.setViewVisibility(R.id.tv_rest_mark, View.GONE)
            }
            // When the JSON "type" is numeric 0, shiftName is shown if it is present, and on days
            // that are not type 2 tv_rest_work replaces tv_rest_mark. For any other parsed type, a
            // non-type-2 day is forced to show 休.
            day.data?.let { dataJson ->
                val data = JSON.parseObject(dataJson)
                if (data != null && data.get("type") == 0) {
                    if (data.get("shiftName") != null) {
                        val shiftName = data.get("shiftName")
                        row.setViewVisibility(R.id.shiftName, View.VISIBLE)
                        row.setTextViewText(R.id.shiftName, shiftName.toString())
                    }
                    if (day.type != 2) {
                        row.setViewVisibility(R.id.tv_rest_work, View.VISIBLE)
                        row.setViewVisibility(R.id.tv_rest_mark, View.GONE)
                    }
                } else {
                    if (day.type != 2) {
                        row.setViewVisibility(R.id.tv_rest_mark, View.VISIBLE)
                        row.setTextViewText(R.id.tv_rest_mark, "休")
                    }
                }
            }
            // The framework merges this intent with the collection's pending intent template, so a
            // click delivers the day's dateKey as clicked_date.
            val fillInIntent = Intent()
            fillInIntent.putExtra("clicked_date", day.dateKey)
            row.setOnClickFillInIntent(R.id.day_container, fillInIntent)
            Log.d(TAG, "getViewAt 渲染完成: day=${day.dateKey}, solarDay=${day.solarDay}")
            row
        } catch (e: Exception) {
            Log.e(TAG, "getViewAt 崩溃: ${e.message}")
            e.printStackTrace()
            RemoteViews(context.packageName, R.layout.item_calendar_day)
        }
    }

    override fun onDestroy() {
        Log.d(TAG, "CalendarRemoteViewsFactory onDestroy")
    }

    override fun getLoadingView(): RemoteViews? {
        // Null lets the framework use its default loading view.
        return null
    }

    override fun getViewTypeCount(): Int = 1

    /**
     * Ids are positions, so after a reload a position keeps its id even when it now holds a
     * different day.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun hasStableIds(): Boolean = true
}
