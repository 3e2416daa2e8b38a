/*
 * Supplies a widget's collection views through a HabitRemoteViewsFactory built from this service
 * and the binding intent.
 */
package com.example.habit.service

import android.content.Intent
import android.widget.RemoteViewsService
import com.example.habit.factory.HabitRemoteViewsFactory

class HabitRemoteViewsService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return HabitRemoteViewsFactory(this, intent)
    }
}
