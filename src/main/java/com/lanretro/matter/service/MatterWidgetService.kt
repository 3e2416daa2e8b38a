/*
 * Each onGetViewFactory call returns a new MatterRemoteViewsFactory holding this service and the
 * binding intent.
 */
package com.lanretro.matter.service

import android.content.Intent
import android.widget.RemoteViewsService

class MatterWidgetService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return MatterRemoteViewsFactory(this, intent)
    }
}
