/*
 * Each onGetViewFactory call returns a new EventRemoteViewsFactory holding this service and the
 * binding intent.
 */
package com.talvalor.event.service

import android.content.Intent
import android.widget.RemoteViewsService

class EventWidgetService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return EventRemoteViewsFactory(this, intent)
    }
}
