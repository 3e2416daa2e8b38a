/*
 * Hands the widget host a PointsRemoteViewsFactory built from this service and the binding intent.
 */
package com.talvalor.points.service

import android.content.Intent
import android.widget.RemoteViewsService

import com.talvalor.points.factory.PointsRemoteViewsFactory

class PointsRemoteViewsService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return PointsRemoteViewsFactory(this, intent)
    }
}
