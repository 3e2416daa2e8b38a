/*
 * Each onGetViewFactory call returns a new DrinkRemoteViewsFactory holding this service and the
 * binding intent.
 */
package com.talvalor.drink.service

import android.content.Intent
import android.widget.RemoteViewsService

class DrinkWidgetService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return DrinkRemoteViewsFactory(this, intent)
    }
}
