/*
 * Provides a home-screen widget that shows open items in four type sections. Both onUpdate and
 * MatterNativeModule.refreshData call updateWidget once per widget id. updateWidget loads the item
 * list on the IO dispatcher, then on the main thread builds a RemoteViews with per-type counts.
 * Each list is backed by MatterWidgetService with a type_id extra. Row clicks, add buttons and
 * section titles send broadcasts to MatterWidgetReceiver, tagged with CHECK_ACTION, ADD_ACTION or
 * REFRESH_ACTION. The views are pushed first and the four lists are told to reload after that, so
 * the adapters re-query with the intents just set.
 */
package com.lanretro.matter

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews

import com.lanretro.matter.entity.MatterItem
import com.lanretro.matter.repository.MatterRepository
import com.lanretro.matter.service.MatterWidgetReceiver
import com.lanretro.matter.service.MatterWidgetService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MatterWidget : AppWidgetProvider() {

    companion object {
        private const val TAG = "MatterWidget"
        /**
         * These actions are set on the broadcasts to MatterWidgetReceiver so refresh, row-check
         * and add clicks can be told apart.
         */
        const val REFRESH_ACTION = "com.lanretro.matter.ACTION_REFRESH"
        const val CHECK_ACTION = "com.lanretro.matter.ACTION_CHECK"
        const val ADD_ACTION = "com.lanretro.matter.ACTION_ADD"

        /**
         * Rebuilds the whole widget for one instance: four open-item counts, four lists, their
         * click templates, four add buttons and four refresh titles. Draws once the data is
         * fetched off the main thread, so the caller is never blocked.
         */
        fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) = GlobalScope.launch(Dispatchers.Main) {
            // A new repository is created on every redraw, and nothing is cached between calls.
            val repository = MatterRepository()
            
            val matterList = try {
                // Any failure becomes an empty list, so every count shows 0.
                withContext(Dispatchers.IO) {
                    repository.getMatterData(context)
                }
            } catch (e: Exception) {
                emptyList<MatterItem>()
            }

            val views = RemoteViews(context.packageName, R.layout.widget_matter)

            // Count open (not completed) items per type
            val count1 = matterList.count { it.typeId == 1 && it.isComplete == 0 }
            // For example, an item with typeId 2 and isComplete 0 raises count2. An item with any
            // other isComplete value is skipped, and typeIds outside 1 to 4 are never counted.
            val count2 = matterList.count { it.typeId == 2 && it.isComplete == 0 }
            val count3 = matterList.count { it.typeId == 3 && it.isComplete == 0 }
            val count4 = matterList.count { it.typeId == 4 && it.isComplete == 0 }

            views.setTextViewText(R.id.tv_count_1, count1.toString())
            views.setTextViewText(R.id.tv_count_2, count2.toString())
            views.setTextViewText(R.id.tv_count_3, count3.toString())
            views.setTextViewText(R.id.tv_count_4, count4.toString())

            // Each list view gets an adapter intent carrying its own type id, so the service can
            // fill the list with that type only.
            setupListView(context, views, appWidgetId, 1, R.id.lv_matter_1)
            setupListView(context, views, appWidgetId, 2, R.id.lv_matter_2)
            setupListView(context, views, appWidgetId, 3, R.id.lv_matter_3)
            setupListView(context, views, appWidgetId, 4, R.id.lv_matter_4)

            // Rows fill in this template with their own fill-in intent. The template sets only the
            // receiver and CHECK_ACTION.
            setupPendingIntentTemplate(context, views, appWidgetId, R.id.lv_matter_1)
            setupPendingIntentTemplate(context, views, appWidgetId, R.id.lv_matter_2)
            setupPendingIntentTemplate(context, views, appWidgetId, R.id.lv_matter_3)
            setupPendingIntentTemplate(context, views, appWidgetId, R.id.lv_matter_4)

            setupAddButton(context, views, appWidgetId, 1, R.id.btn_add_1)
            setupAddButton(context, views, appWidgetId, 2, R.id.btn_add_2)
            setupAddButton(context, views, appWidgetId, 3, R.id.btn_add_3)
            setupAddButton(context, views, appWidgetId, 4, R.id.btn_add_4)

            val refreshIntent = Intent(context, MatterWidgetReceiver::class.java)
            refreshIntent.action = REFRESH_ACTION
            
            // The request code is the widget id, so each widget instance keeps its own refresh
            // PendingIntent.
            val refreshPendingIntent = PendingIntent.getBroadcast(
                context, 
                appWidgetId, 
                refreshIntent, 
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            
            // Tapping any of the four section titles sends the same refresh broadcast.
            views.setOnClickPendingIntent(R.id.matter_title_1, refreshPendingIntent)
            views.setOnClickPendingIntent(R.id.matter_title_2, refreshPendingIntent)
            views.setOnClickPendingIntent(R.id.matter_title_3, refreshPendingIntent)
            views.setOnClickPendingIntent(R.id.matter_title_4, refreshPendingIntent)

            // This replaces the widget's whole view with the one just built, so every section must
            // be set up before this call.
            appWidgetManager.updateAppWidget(appWidgetId, views)
            
            // Called after updateAppWidget so each list's adapter reloads its data under the new
            // adapter intent.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.lv_matter_1)
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.lv_matter_2)
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.lv_matter_3)
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.lv_matter_4)
        }

        private fun setupListView(context: Context, views: RemoteViews, appWidgetId: Int, typeId: Int, listViewId: Int) {
            val serviceIntent = Intent(context, MatterWidgetService::class.java)
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            // Extras are ignored when the system compares intents, so type_id alone would not keep
            // the four adapters apart. The data URI below does that.
            serviceIntent.putExtra("type_id", typeId)
            // Unique data URI so each list gets its own adapter intent
            serviceIntent.data = Uri.parse("matter://list/$typeId/$appWidgetId/${System.currentTimeMillis()}") 
            views.setRemoteAdapter(listViewId, serviceIntent)
        }

        private fun setupPendingIntentTemplate(context: Context, views: RemoteViews, appWidgetId: Int, listViewId: Int) {
            val clickIntent = Intent(context, MatterWidgetReceiver::class.java)
            clickIntent.action = CHECK_ACTION
            clickIntent.data = Uri.parse("matter://check_template/$appWidgetId/${System.currentTimeMillis()}")
            
            // FLAG_MUTABLE is needed so the system can merge each row's fill-in intent into this
            // template when a row is tapped.
            val clickPendingIntent = PendingIntent.getBroadcast(
                context, 
                appWidgetId, 
                clickIntent, 
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
            views.setPendingIntentTemplate(listViewId, clickPendingIntent)
        }

        private fun setupAddButton(context: Context, views: RemoteViews, appWidgetId: Int, typeId: Int, buttonId: Int) {
            val addIntent = Intent(context, MatterWidgetReceiver::class.java)
            addIntent.action = ADD_ACTION
            // The type and widget id tell the receiver which section's add button was pressed.
            addIntent.putExtra("type_id", typeId)
            addIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            addIntent.data = Uri.parse("matter://add/$typeId/$appWidgetId/${System.currentTimeMillis()}")
            
            // For example, typeId 3 on widget 17 gives request code 3017. That keeps each add
            // button's PendingIntent apart from the others and from the refresh intent's code 17.
            val addPendingIntent = PendingIntent.getBroadcast(
                context, 
                typeId * 1000 + appWidgetId, 
                addIntent, 
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            views.setOnClickPendingIntent(buttonId, addPendingIntent)
        }
    }

    /**
     * Called by the system for the listed ids. Each call only launches a coroutine, so this method
     * returns before any drawing happens.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId)
        }
    }
}
