/*
 * Lets the uni-app JavaScript side drive the calendar widget through three methods that run on the
 * UI thread. addShowCalendar asks the launcher to pin a CalendarWidget and reports the outcome
 * through onResult as a map of success and msg. setToken stores a token and user id in the
 * "AppPrefs" preferences. refreshData finds every placed CalendarWidget and fully redraws each one
 * through CalendarWidget.updateWidget.
 */
package com.talvalor.calendarlibrary

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle

import io.dcloud.feature.uniapp.annotation.UniJSMethod
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import io.dcloud.feature.uniapp.common.UniModule

/**
 * 日历组件原生模块
 * 提供uniapp调用安卓原生功能的接口
 */
class CalendarNativeModule : UniModule() {

    /**
     * 添加显示日历
     * 请求启动器添加对应类型的桌面小组件
     * 
     * @param options 配置参数，如 {type: 'day'}
     * @param callback 回调函数，返回 {success: boolean, msg: string}
     */
    @UniJSMethod(uiThread = true)
    fun addShowCalendar(options: com.alibaba.fastjson.JSONObject?, callback: UniJSCallback?) {
        // Every path in this method, including any thrown exception, ends in exactly one onResult
        // call, so JS gets a single answer whenever a callback was passed.
        try {
            // 获取传递的类型参数
            val widgetType = if (options != null && options.containsKey("type")) options.getString("type") else "day"
            
            val context = mUniSDKInstance.context
            val appWidgetManager = android.appwidget.AppWidgetManager.getInstance(context)
            
            // 获取widget提供者的ComponentName
            val componentName = android.content.ComponentName(context, CalendarWidget::class.java)
            
            // isRequestPinAppWidgetSupported and requestPinAppWidget exist only from API 26 (O)
            // on, so older devices take the manual-add branch.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // Android 8.0以上，使用标准API请求固定
                if (appWidgetManager.isRequestPinAppWidgetSupported) {
                    val intent = Intent(context, CalendarWidget::class.java).apply {
                        action = "ACTION_WIDGET_PINNED"
                        putExtra("widget_type", widgetType)
                    }
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across
                    // calls and overwrites its widget_type extra with the latest value.
                    val pendingIntent = PendingIntent.getBroadcast(
                        context,
                        0, // 固定 RequestCode
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                    
                    // 添加额外数据
                    val extras = Bundle()
                    extras.putString("type", widgetType)
                    
                    // True only means the launcher accepted the request. The user still has to
                    // confirm the pin, so the success message tells them to check.
                    val success = appWidgetManager.requestPinAppWidget(componentName, extras, pendingIntent)
                    
                    if (success) {
                        onResult(callback, true, "正在请求固定小组件，请查看通知栏确认")
                    } else {
                        onResult(callback, false, "请求固定小组件失败")
                    }
                } else {
                    onResult(callback, false, "设备不支持固定小组件")
                }
            } else {
                // Android 7.1及以下版本，无法直接通过代码请求添加
                onResult(callback, false, "请长按桌面手动添加小组件（Android 8.0以下版本）")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            onResult(callback, false, "请求失败: ${e.message}")
        }
    }

    /**
     * Sends a plain map with the keys success and msg. When callback is null, nothing is sent.
     */
    private fun onResult(callback: UniJSCallback?, success: Boolean, msg: String) {
        callback?.invoke(mapOf(
            "success" to success,
            "msg" to msg
        ))
    }

    /**
     * 设置Token
     */
    @UniJSMethod(uiThread = true)
    fun setToken(token: String, userId: Int) {
        // Without a context, nothing is stored, and no result goes back to JS in any case.
        val context = mUniSDKInstance.context
        context?.let {
            val prefs = it.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
            prefs.edit().putString("user_token", token).apply()
            prefs.edit().putInt("user_id", userId).apply()
        }
    }

    /**
     * 刷新小组件数据
     * 手动触发小组件数据更新
     */
    @UniJSMethod(uiThread = true)
    fun refreshData(options: com.alibaba.fastjson.JSONObject?, callback: UniJSCallback?) {
        // The callback is used only for this null-context error, as a JSON object with an "error"
        // key. A refresh that succeeds calls no callback, and options is never read.
        val context = mUniSDKInstance?.context ?: run {
            callback?.invoke(com.alibaba.fastjson.JSONObject().apply {
                put("error", "Context is null")
            })
            return
        }

        val appWidgetManager = AppWidgetManager.getInstance(context)
        val componentName = ComponentName(context, CalendarWidget::class.java)
        // Gives an empty array when no widget is placed, and then the loop does nothing.
        val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)

        // 遍历所有小组件，强制全量刷新
        appWidgetIds.forEach { appWidgetId ->
            CalendarWidget.updateWidget(context, appWidgetManager, appWidgetId)
        }
    }
}
