/*
 * Supplies the rows of a home-screen widget's schedule list. The host calls onDataSetChanged to
 * reload items from ScheduleRepository into a list kept in the companion object, then getCount and
 * getViewAt read that list to build one RemoteViews row per item. Because the list is static,
 * every factory instance and any caller of updateData or clearCache share it, and onDestroy
 * empties it for all of them. Each row's status icon carries a fill-in intent asking for that
 * item's completion state to be flipped for a given day.
 */
package com.liu.schedule.factory

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.liu.schedule.R
import com.liu.schedule.api.RetrofitClient
import com.liu.schedule.entity.ScheduleItem
import com.liu.schedule.service.ScheduleRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ScheduleRemoteViewsFactory(
    private val ctx: RemoteViewsService,
    private val intent: Intent
) : RemoteViewsService.RemoteViewsFactory {
    companion object {
        private const val TAG = "MySchedule"
        /**
         * Shared by all factory instances; it is always replaced with a new list, never changed in
         * place.
         */
        private var list = emptyList<ScheduleItem>()
        /**
         * Replaces the shared rows directly, without a repository fetch; views built afterwards
         * read this list.
         */
        fun updateData(newList: List<ScheduleItem>) {
            list = newList
        }

        fun clearCache() {
            list = emptyList()
        }

        private var scheduleRepository = ScheduleRepository()
    }

    // The widget this list belongs to, which each row's fill-in intent names.
    private val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)

    init {
        // Runs in the constructor, so the client is set up before any onDataSetChanged call
        // reaches the repository.
        RetrofitClient.init(ctx)
        Log.d(TAG, "Factory实例被创建 – widgetId=${intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)}")
    }

    override fun getItemId(pos: Int): Long {
        // Item ids double as row ids, which is why hasStableIds returns true.
        return list[pos].id.toLong()
    }

    override fun onCreate() {
        Log.d(TAG, "进入ScheduleRemoteViewsFactory")
    }

    override fun onDataSetChanged() {
        Log.d(TAG, "进入ScheduleRemoteViewsFactory---onDataSetChanged")
        // 在 IO 调度器上同步拉取数据，失败时清空列表
        runBlocking(Dispatchers.IO) {
            try {
                list = scheduleRepository.getScheduleData(ctx)
                // Serialised only for the log line below.
                val jsonString = JSON.toJSON(list)
                Log.d(TAG, "返回列表数据=${jsonString}")
            } catch (e: Exception) {
                Log.d(TAG, "接口请求失败=${e.message}")
                list = emptyList()
            }
        }

    }

    override fun onDestroy() {
        // Also empties the list seen by any other live factory instance, since it is shared.
        list = emptyList()
    }

    override fun getCount(): Int {
        Log.d(TAG, "getCount=${list.size}")
        return list.size
    }

    override fun getViewAt(position: Int): RemoteViews? {
        Log.d(TAG, "进入getViewAt")
        val SUB_INFO_COLOR = "#90A39D"
        // Guards against a position from before the list shrank; returning null skips the row.
        if (position < 0 || position >= list.size) return null
        val item = list[position]
        // 任务名称
        val view = RemoteViews(ctx.packageName, R.layout.widget_schedule_item)
        view.setTextViewText(R.id.tv_task_name, item.name)
        // 状态判定
        val isDone = item.scheduleLog?.status == 1 // <<<<<< 建议把“1=完成”作成常量，避免硬编码
        // 完成与未完成使用不同图标，并设置色彩
        if (isDone) {
            view.setImageViewResource(R.id.iv_status, R.drawable.ic_circle_check)// 打钩图标
            // 任务名改为淡色
            view.setTextColor(R.id.tv_task_name, Color.parseColor("#6D847D"))
            // 把状态图标染成项目色
            try {
                // A missing or malformed color string makes parseColor throw; the catch then falls
                // back to a fixed tint (gray here, a light tint in the not-done branch).
                view.setInt(R.id.iv_status, "setColorFilter", Color.parseColor(item.color))
            } catch (_: Exception) {
                view.setInt(R.id.iv_status, "setColorFilter", Color.GRAY)
            }
        } else {
            view.setImageViewResource(R.id.iv_status, R.drawable.circle_unchecked)// 单层圆圈
            view.setTextColor(R.id.tv_task_name, Color.parseColor("#2B3F3A"))
            // 用任务颜色染色空心圆圈
            try {
                view.setInt(R.id.iv_status, "setColorFilter", Color.parseColor(item.color))
            } catch (_: Exception) {
                view.setInt(
                    R.id.iv_status, "setColorFilter",
                    Color.parseColor("#C4D4CD")
                )
            }
        }
        //显示右侧信息
        var timeText: String = when {
            // Start time wins over duration. Example: "09:30:00" gives "09:30"; no start time and
            // duration 45 gives "45min"; neither gives "", which hides the badge.
            !item.startTime.isNullOrEmpty() -> {
                // 取前5位：HH:mm
                if (item.startTime.length > 5) {
                    item.startTime.substring(0, 5)
                } else {
                    item.startTime
                }
            }

            item.duration != null -> "${item.duration}min"
            else -> ""
        }
        if (!timeText.isNullOrEmpty()) {
            view.setTextViewText(R.id.tv_right_info, timeText)
            view.setViewVisibility(R.id.tv_right_info, android.view.View.VISIBLE)
            if (isDone) {
                // 完成：done 版本徽章背景，文字颜色调淡
                view.setInt(
                    R.id.tv_right_info,
                    "setBackgroundResource",
                    R.drawable.bg_schedule_time_badge_done
                )
                view.setTextColor(R.id.tv_right_info, Color.parseColor("#70857D"))
            } else {
                // 未完成：普通徽章
                view.setInt(
                    R.id.tv_right_info,
                    "setBackgroundResource",
                    R.drawable.bg_schedule_time_badge
                )
                view.setTextColor(R.id.tv_right_info, Color.parseColor("#45655E"))
            }
        } else {
            view.setViewVisibility(R.id.tv_right_info, android.view.View.GONE)
        }
//        显示子任务（副行）
        val sub: String? = item.subInfo
        val bindSubText: String =
            if (!sub.isNullOrBlank()) {
                try {
                    // subInfo is read as a JSON array of objects with a "name" field, e.g.
                    // [{"name":"a"},{"name":"b"}] becomes "a\nb". If parsing throws, a bracketed
                    // label built from the raw string's length is shown instead.
                    val arr = JSONArray.parseArray(sub)
                    var sb = StringBuilder()
                    for (i in 0 until arr.size) {
                        if (i > 0) sb.append("\n")
                        val o: JSONObject = arr.getJSONObject(i)
                        sb.append(o.getString("name"))
                    }
                    sb.toString()
                } catch (e: Exception) {
                    // 解析失败时降级
                    "[${sub.length}个子任务]"
                }
            } else ""

        // Uses the same blank test as bindSubText, so a visible sub line always has text computed
        // above.
        if (!sub.isNullOrBlank()) {
            view.setTextViewText(R.id.tv_sub_info, bindSubText)
            view.setViewVisibility(R.id.tv_sub_info, android.view.View.VISIBLE)
            view.setTextColor(
                R.id.tv_sub_info,
                Color.parseColor(
                    if (isDone) {
                        SUB_INFO_COLOR // 完成项副行更淡
                    } else {
                        "#7A928B"// 未完成项副行灰绿
                    }
                )
            )
        } else {
            view.setViewVisibility(R.id.tv_sub_info, android.view.View.GONE)
        }
        //当前时间
        val sp = ctx.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        val sdf = SimpleDateFormat(
            "yyyy-MM-dd",
            Locale.getDefault()
        )
        // The stored "time" preference is used when present; otherwise today's date in yyyy-MM-dd,
        // sent as the day extra.
        var day = sp.getString("time", null)
        if (day == null) {
            day =
                sdf.format(Calendar.getInstance().time)
        }
        // 点击圆圈：切换完成/未完成
        val fillIn = Intent().apply {
            action = "ACTION_TOGGLE_STATUS_CIRCLE"
            putExtra("schedule_id", item.id)
            // -1 marks an item that has no log yet.
            putExtra("schedule_log_id", item.scheduleLog?.id ?: -1L)
            putExtra("day",day)
            // The requested new status: 1 becomes 0 and any other value, including a missing log,
            // becomes 1.
            putExtra("status", if (item.scheduleLog?.status == 1) 0 else 1) // 取反
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        }
        // Only the status icon gets a fill-in intent; its extras fill in the list's shared click
        // template so each click names its own item.
        view.setOnClickFillInIntent(R.id.iv_status, fillIn)
        return view
    }

    /**
     * Every row uses the single widget_schedule_item layout.
     */
    override fun getViewTypeCount(): Int {
        return 1
    }

    /**
     * Returning null lets the host show its default loading view.
     */
    override fun getLoadingView(): RemoteViews? {
        return null
    }

    override fun hasStableIds(): Boolean {
        return true
    }
}
