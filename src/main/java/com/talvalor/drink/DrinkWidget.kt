/*
 * Draws the home-screen drink widget. onUpdate starts one coroutine for each widget id. Each
 * coroutine fetches the day's drink data from DrinkRepository on the IO dispatcher and then fills
 * a RemoteViews on the main thread. The list rows come from DrinkWidgetService, bound through an
 * intent whose URI is new on each draw. The add button opens AddDrinkActivity in a new task.
 */
package com.talvalor.drink

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews

import com.talvalor.drink.repository.DrinkRepository
import com.talvalor.drink.service.DrinkWidgetService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DrinkWidget : AppWidgetProvider() {

    companion object {

        /**
         * Draws one widget: today's amount against the target, the percent and progress bar, the
         * day's drinks through DrinkWidgetService and the add button. Draws once the data is
         * fetched off the main thread (the repository's toast needs it); logged out or offline,
         * the repository gives the cached totals.
         */
        fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) = GlobalScope.launch(Dispatchers.Main) {
            // The repository call runs on IO; control returns to Main before any view is built.
            val drinkData = withContext(Dispatchers.IO) {
                DrinkRepository().getDrinkData(context)
            }
            // With no target from the repository, the goal is 2000 ml.
            val target = drinkData.target?.capacity ?: 2000
            // Integer percent, capped at 100 and guarded against a zero target. For example, 1500
            // of 2000 gives 75; 2500 of 2000 gives 125, which is shown as 100; a target of 0 gives
            // 0.
            val percent = if (target > 0) (drinkData.capacityAll * 100 / target).coerceAtMost(100) else 0

            val views = RemoteViews(context.packageName, R.layout.widget_drink)
            views.setTextViewText(R.id.tv_drink_amount, "${drinkData.capacityAll}ml")
            views.setTextViewText(R.id.tv_drink_target, "/${target}ml")
            views.setTextViewText(R.id.tv_drink_percent, "$percent%")
            views.setProgressBar(R.id.pb_drink_progress, 100, percent, false)
            views.setImageViewResource(R.id.iv_cup_icon, R.drawable.ic_drink_cup)

            // Each bind of this intent reaches DrinkWidgetService, which builds a fresh factory
            // from it.
            val intent = Intent(context, DrinkWidgetService::class.java)
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            // 需设置Uri，确保Intent的唯一性。如果不设置的话可能不会刷新
            intent.data = Uri.parse("widget://drinkList/$appWidgetId/${System.currentTimeMillis()}")
            views.setRemoteAdapter(R.id.lv_drink_logs, intent)

            val addIntent = Intent(context, AddDrinkActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The widget id as request code keeps one PendingIntent per widget, so
            // FLAG_UPDATE_CURRENT for one widget leaves the others alone.
            val addPendingIntent = PendingIntent.getActivity(
                context,
                appWidgetId,
                addIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            views.setOnClickPendingIntent(R.id.btn_add_drink, addPendingIntent)

            // The frame is pushed first and the list reload is requested after it, so the new
            // adapter intent is in place when the factory reloads.
            appWidgetManager.updateAppWidget(appWidgetId, views)
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.lv_drink_logs)
        }
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // Each id gets its own coroutine, so the draws overlap and may finish in any order.
        for (appWidgetId in appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId)
        }
    }
}
