package testsupport

import android.appwidget.AppWidgetManager
import android.widget.RemoteViews
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAppWidgetManager

/**
 * The launcher's part that Robolectric's AppWidgetManager leaves out: a partial update is merged
 * into the widget as drawn, and each list the app says has changed is noted (a launcher reloads it).
 */
@Implements(AppWidgetManager::class)
class LauncherWithPartialUpdates : ShadowAppWidgetManager() {
    @Implementation
    protected fun partiallyUpdateAppWidget(appWidgetId: Int, views: RemoteViews) {
        views.reapply(Launcher.app, getViewFor(appWidgetId))
    }

    @Implementation
    protected fun notifyAppWidgetViewDataChanged(appWidgetId: Int, viewId: Int) {
        changed += appWidgetId to viewId
    }

    companion object {
        val changed = mutableListOf<Pair<Int, Int>>()
    }
}

