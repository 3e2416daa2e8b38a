package com.talvalor.calendarlibrary.service

import android.content.Intent
import android.widget.RemoteViewsService

/**
 * 日历小部件的数据源服务（核心RemoteViewsService）
 * 作用：为日历小部件提供数据适配器，生成日历网格或待办列表
 */
class CalendarWidgetService : RemoteViewsService() {


    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        val type = intent.getStringExtra("list_type")

        return if ("todo" == type) {
            TodoRemoteViewsFactory(applicationContext, intent)
        } else {
            CalendarRemoteViewsFactory(applicationContext, intent)
        }
    }
}
