/*
 * Supplies the rows of a home-screen widget's collection view, one row per unfinished item of the
 * widget's type, each with an unchecked check icon. onCreate reads the widget id and type id from
 * the launching intent and fills the shared matters list through loadData. onDataSetChanged
 * refills the same list, and getCount, getViewAt and getItemId read it. Tapping a row's check icon
 * sends the item's id, completion flag, type and widget id as fill-in extras.
 */
package com.lanretro.matter.service

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import com.lanretro.matter.R
import com.lanretro.matter.entity.MatterItem
import com.lanretro.matter.repository.MatterRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

class MatterRemoteViewsFactory(
    private val context: Context,
    private val intent: Intent
) : RemoteViewsService.RemoteViewsFactory {

    private var appWidgetId: Int = AppWidgetManager.INVALID_APPWIDGET_ID
    private val repository = MatterRepository()

    private val matters = mutableListOf<MatterItem>()
    /**
     * Defaults to 1 when the intent has no "type_id"; it is set once in onCreate and reused on
     * every reload.
     */
    private var typeId: Int = 1

    companion object {
        private const val TAG = "MatterWidget"
    }

    override fun onCreate() {
        Log.d(TAG, "MatterRemoteViewsFactory onCreate")
        appWidgetId = intent.getIntExtra(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID
        )
        typeId = intent.getIntExtra("type_id", 1)
        loadData()
    }

    override fun onDataSetChanged() {
        Log.d(TAG, "MatterRemoteViewsFactory onDataSetChanged typeId=$typeId")
        loadData()
    }

    private fun loadData() {
        try {
            // runBlocking makes loadData return only after the list is refilled, so getCount
            // afterwards sees the new rows.
            runBlocking(Dispatchers.IO) {
                matters.clear()
                val allMatters = repository.getMatterData(context)
                // Only unfinished items of this widget's type are shown
                matters.addAll(
                    allMatters.filter { it.typeId == typeId && it.isComplete == 0 }
                )
            }
            Log.d(TAG, "typeId=$typeId 加载了 ${matters.size} 条数据")
        } catch (e: Exception) {
            Log.e(TAG, "loadData failed: ${e.message}", e)
            // On any failure the list is emptied, so the widget shows no rows instead of a partly
            // filled list.
            matters.clear()
        }
    }

    override fun getCount(): Int = matters.size

    override fun getViewAt(position: Int): RemoteViews {
        val views = RemoteViews(context.packageName, R.layout.item_matter)
        // A position outside the current list returns the bare layout with no title and no click
        // extras.
        if (position in matters.indices) {
            val matter = matters[position]
            // A null or blank title falls back to a fixed placeholder text.
            views.setTextViewText(R.id.tv_matter_title, matter.title?.takeIf { it.isNotBlank() } ?: "未命名事项")
            views.setTextColor(R.id.tv_matter_title, Color.WHITE)
            // The icon is always the unchecked one, because loadData keeps only items whose
            // isComplete is 0.
            views.setImageViewResource(R.id.iv_matter_check, R.drawable.ic_matter_check_unchecked)

            // These extras merge into the collection's click template, and their keys match the
            // ones handleCheckAction reads.
            val fillInIntent = Intent().apply {
                putExtra("matter_id", matter.id)
                putExtra("matter_isComplete", matter.isComplete)
                putExtra("matter_typeId", matter.typeId)
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            }
            views.setOnClickFillInIntent(R.id.iv_matter_check, fillInIntent)
        }
        return views
    }

    override fun getLoadingView(): RemoteViews {
        return RemoteViews(context.packageName, R.layout.item_matter).apply {
            setTextViewText(R.id.tv_matter_title, "加载中...")
            setTextColor(R.id.tv_matter_title, Color.WHITE)
            setImageViewResource(R.id.iv_matter_check, R.drawable.ic_matter_check_unchecked)
        }
    }

    override fun getViewTypeCount(): Int = 1
    /**
     * Each id comes from the item, so rows stay matched across reloads; for example, an item with
     * id 42 at position 3 gives 42, while a null id or an out-of-range position falls back to the
     * position.
     */
    override fun getItemId(position: Int): Long = matters.getOrNull(position)?.id?.toLong() ?: position.toLong()
    override fun hasStableIds(): Boolean = true

    override fun onDestroy() {
        Log.d(TAG, "MatterRemoteViewsFactory onDestroy")
        matters.clear()
    }
}
