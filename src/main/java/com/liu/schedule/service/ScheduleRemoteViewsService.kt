/*
 * Hands the widget host a ScheduleRemoteViewsFactory built from this service and the incoming
 * intent.
 */
package com.liu.schedule.service

import android.content.Intent
import android.widget.RemoteViewsService

import com.liu.schedule.factory.ScheduleRemoteViewsFactory

class ScheduleRemoteViewsService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return ScheduleRemoteViewsFactory(this, intent)
    }

}
