/*
 * Supplies the rows of a collection widget that lists drink logs. loadData runs on onCreate and on
 * each onDataSetChanged. It blocks on an IO dispatcher to fetch the DrinkEntity from
 * DrinkRepository, copies its logs into drinkLogs, and preloads their icons into the shared
 * DrinkRepository.iconCache. getViewAt then builds one row per entry of drinkLogs, taking icons
 * from that cache and loading a missing one synchronously before it returns. getCount, getItemId
 * and onDestroy read or clear the same drinkLogs list.
 */
package com.talvalor.drink.service

import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import com.talvalor.drink.R
import com.talvalor.drink.api.AppPreferences
import com.talvalor.drink.entity.DrinkEntity
import com.talvalor.drink.entity.DrinkLog
import com.talvalor.drink.repository.DrinkRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

class DrinkRemoteViewsFactory(
    private val context: Context,
    private val intent: Intent
) : RemoteViewsService.RemoteViewsFactory {

    companion object {
        private const val TAG = "DrinkWidget"
    }

    private val repository = DrinkRepository()
    private var drinkData: DrinkEntity = DrinkEntity()
    private val drinkLogs = mutableListOf<DrinkLog>()

    override fun onCreate() {
        Log.d(TAG, "DrinkRemoteViewsFactory onCreate")
        loadData()
    }

    override fun onDataSetChanged() {
        Log.d(TAG, "DrinkRemoteViewsFactory onDataSetChanged")
        loadData()
    }

    /**
     * On failure the list is emptied, so the widget shows no rows rather than old ones, while
     * drinkData keeps its previous value.
     */
    private fun loadData() {
        try {
            runBlocking(Dispatchers.IO) {
                drinkData = repository.getDrinkData(context)
                drinkLogs.clear()
                drinkLogs.addAll(drinkData.drinkLogs)
                repository.preloadIcons(context, drinkData.drinkLogs)
            }
            Log.d(TAG, "加载了 ${drinkLogs.size} 条喝水记录，总量: ${drinkData.capacityAll}ml")
        } catch (e: Exception) {
            Log.e(TAG, "loadData failed: ${e.message}", e)
            drinkLogs.clear()
        }
    }

    override fun getCount(): Int = drinkLogs.size

    override fun getViewAt(position: Int): RemoteViews {
        Log.d(TAG, "getViewAt position: $position")

        val views = RemoteViews(context.packageName, R.layout.item_drink_log)
        // A position outside the list returns the layout with nothing filled in, instead of
        // throwing.
        if (position in 0 until drinkLogs.size) {
            val log = drinkLogs[position]

            // ✅ 直接使用缓存的 Bitmap（快速显示）
            val imageUrl = log.typeIcon?.let { AppPreferences.url + it }
            val cachedBitmap = imageUrl?.let { DrinkRepository.iconCache[it] }

            if (cachedBitmap != null) {
                views.setImageViewBitmap(R.id.iv_drink_icon, cachedBitmap)
            } else {
                // ✅ 缓存中没有：getViewAt 不在主线程，先加载图标再返回这一行
                // (the host never sees a change made to the row after it is returned)
                runBlocking(Dispatchers.IO) {
                    try {
                        repository.preloadOneIcon(context, log)
                        val newBitmap = imageUrl?.let { DrinkRepository.iconCache[it] }
                        if (newBitmap != null) {
                            views.setImageViewBitmap(R.id.iv_drink_icon, newBitmap)
                        } else {
                            views.setImageViewResource(R.id.iv_drink_icon, R.drawable.ic_drink_default)
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "图标异步加载失败: ${e.message}")
                        views.setImageViewResource(R.id.iv_drink_icon, R.drawable.ic_drink_default)
                    }
                }
            }

            // ✅ 设置文本（必须有）
            views.setTextViewText(R.id.tv_drink_type, log.typeName ?: "水")
            views.setTextViewText(R.id.tv_drink_capacity, "${log.capacity}ml")

            // Characters 11 to 16 are taken, so "yyyy-MM-dd HH:mm:ss" yields "HH:mm". A string
            // shorter than 16 characters gives an empty time.
            val timeStr = log.createTime?.takeIf { it.length >= 16 }?.substring(11, 16) ?: ""
            views.setTextViewText(R.id.tv_drink_time, timeStr)

        } else {
            Log.w(TAG, "position $position 超出范围")
        }
        return views
    }

    /**
     * The host shows this row while a view from getViewAt is still pending, with the default icon
     * and a placeholder label.
     */
    override fun getLoadingView(): RemoteViews {
        val views = RemoteViews(context.packageName, R.layout.item_drink_log)
        views.setImageViewResource(R.id.iv_drink_icon, R.drawable.ic_drink_default)
        views.setTextViewText(R.id.tv_drink_type, "加载中...")
        views.setTextViewText(R.id.tv_drink_capacity, "")
        views.setTextViewText(R.id.tv_drink_time, "")
        return views
    }

    override fun getViewTypeCount(): Int = 1
    /**
     * Uses the log's id when there is one and falls back to the position. Together with
     * hasStableIds returning true, this lets the host match rows to records across refreshes.
     */
    override fun getItemId(position: Int): Long = drinkLogs.getOrNull(position)?.id?.toLong() ?: position.toLong()
    override fun hasStableIds(): Boolean = true
    override fun onDestroy() {
        Log.d(TAG, "DrinkRemoteViewsFactory onDestroy")
        drinkLogs.clear()
    }
}
