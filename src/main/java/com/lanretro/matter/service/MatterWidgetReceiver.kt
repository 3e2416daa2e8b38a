/*
 * Handles the widget's button broadcasts and ignores any other action. The add action opens
 * MatterAddActivity with the same type and widget id. The check action flips one item's completion
 * flag in MatterRepository and then redraws every MatterWidget instance, and the refresh action
 * redraws them without changing data.
 */
package com.lanretro.matter.service

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log

import com.lanretro.matter.MatterWidget
import com.lanretro.matter.repository.MatterRepository
import com.lanretro.matter.ui.MatterAddActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MatterWidgetReceiver : BroadcastReceiver() {

    private val repository = MatterRepository()

    companion object {
        private const val TAG = "MatterWidget"
    }

    override fun onReceive(context: Context, intent: Intent) {
        Log.d(TAG, "MatterWidgetReceiver onReceive: action=${intent.action}")
        when (intent.action) {
            MatterWidget.ADD_ACTION -> {
                val typeId = intent.getIntExtra("type_id", 1)
                Log.d(TAG, "点击了 + 按钮, typeId=$typeId")
                val addIntent = Intent(context, MatterAddActivity::class.java).apply {
                    // NEW_TASK is required because the activity is started from a receiver context
                    // and not from an activity.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    putExtra("type_id", typeId)
                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID))
                }
                context.startActivity(addIntent)
            }
            MatterWidget.CHECK_ACTION -> {
                handleCheckAction(context, intent)
            }
            MatterWidget.REFRESH_ACTION -> {
                handleRefreshAction(context)
            }
        }
    }

    private fun handleCheckAction(context: Context, intent: Intent) {
        val matterId = intent.getIntExtra("matter_id", -1)
        val isComplete = intent.getIntExtra("matter_isComplete", 0)
        // Nothing happens when the intent has no matter id; -1 marks that case.
        if (matterId == -1) return

        Log.d(TAG, "四象限勾选: id=$matterId, 当前完成状态=$isComplete")
        // A value of 1 becomes 0, and any other value becomes 1; for example, a missing flag reads
        // as 0, so the item is marked complete.
        val newIsComplete = if (isComplete == 1) 0 else 1
        // onReceive returns at once, and the write and the redraw run later on an IO thread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                repository.updateMatterComplete(context, matterId, newIsComplete)
            } catch (e: Exception) {
                Log.e(TAG, "更新状态失败: ${e.message}")
            }
            // The widgets are redrawn even when the update threw, so they show whatever the
            // repository now holds.
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val ids = appWidgetManager.getAppWidgetIds(
                ComponentName(context, MatterWidget::class.java)
            )
            for (id in ids) {
                MatterWidget.updateWidget(context, appWidgetManager, id)
            }
        }
    }

    /**
     * This runs the same redraw loop as the check action but changes no data first.
     */
    private fun handleRefreshAction(context: Context) {
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val appWidgetIds = appWidgetManager.getAppWidgetIds(
            ComponentName(context, MatterWidget::class.java)
        )
        for (id in appWidgetIds) {
            MatterWidget.updateWidget(context, appWidgetManager, id)
        }
    }

}
