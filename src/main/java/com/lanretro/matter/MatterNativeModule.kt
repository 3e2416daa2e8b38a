/*
 * Connects uni-app JavaScript to the home-screen widget. It can ask the launcher to pin a
 * MatterWidget, save the user's token and id in private preferences, or redraw every placed widget
 * instance. Results go back to JavaScript through the optional callback as a map with "success"
 * and "msg" keys.
 */
package com.lanretro.matter

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

import com.alibaba.fastjson.JSONObject

import io.dcloud.feature.uniapp.annotation.UniJSMethod
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import io.dcloud.feature.uniapp.common.UniModule

class MatterNativeModule : UniModule() {

    @UniJSMethod(uiThread = true)
    fun addShowCalendar(options: JSONObject?, callback: UniJSCallback?) {
        try {
            // Defaults to "day" when options is null or has no "type" key. The value only travels
            // to the launcher in the pin request's extras.
            val type = if (options != null && options.containsKey("type")) options.getString("type") else "day"
            val context = mUniSDKInstance.context

            val appWidgetManager = AppWidgetManager.getInstance(context)
            val myProvider = ComponentName(context, MatterWidget::class.java)

            // requestPinAppWidget exists only from API 26. Older devices get a failure result
            // telling the user to add the widget by hand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (appWidgetManager.isRequestPinAppWidgetSupported) {
                    // This broadcast goes to MatterWidget once the launcher has pinned the widget.
                    // Request code 0 and FLAG_IMMUTABLE keep its content fixed.
                    val pendingIntent = PendingIntent.getBroadcast(
                        context,
                        0,
                        Intent(context, MatterWidget::class.java),
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                    
                    val extras = Bundle()
                    extras.putString("type", type)

                    // True only means the launcher accepted the request. The user may still
                    // decline, so the result message asks them to confirm.
                    val success = appWidgetManager.requestPinAppWidget(myProvider, extras, pendingIntent)
                    if (success) {
                        onResult(callback, true, "正在请求固定小组件，请查看通知栏确认")
                    } else {
                        onResult(callback, false, "请求固定小组件失败")
                    }
                } else {
                    onResult(callback, false, "设备不支持固定小组件")
                }
            } else {
                onResult(callback, false, "请长按桌面手动添加小组件（Android 8.0以下版本）")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            onResult(callback, false, "请求失败: ${e.message}")
        }
    }

    /**
     * A null callback is ignored, so callers that pass none get no result.
     */
    private fun onResult(callback: UniJSCallback?, success: Boolean, message: String) {
        callback?.invoke(mapOf(
            "success" to success,
            "msg" to message
        ))
    }

    @UniJSMethod(uiThread = true)
    fun setToken(token: String, userId: Int) {
        val context = mUniSDKInstance.context 
        context?.let {
            // Both values go to the private "AppPrefs" file through two separate editors, each
            // written asynchronously. When the context is null, nothing is stored.
            val prefs = it.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
            prefs.edit().putString("user_token", token).apply()
            prefs.edit().putInt("user_id", userId).apply()
        }
    }
    
    @UniJSMethod(uiThread = true)
    fun refreshData(options: JSONObject?, callback: UniJSCallback?) {
        // The callback is invoked only when there is no context. A successful refresh returns
        // without calling it.
        val context = mUniSDKInstance?.context
        if (context != null) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val componentName = ComponentName(context, MatterWidget::class.java)
            
            val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)

            // updateWidget launches a coroutine for each instance, so this loop returns before any
            // widget is redrawn.
            for (appWidgetId in appWidgetIds) {
                MatterWidget.updateWidget(context, appWidgetManager, appWidgetId)
            }
        } else {
            val result = JSONObject()
            result["error"] = "Context is null"
            callback?.invoke(result)
        }
    }
}
