/*
 * Bridges JS calls from a uni-app page to the EventWidget home-screen widget. addShowEvent asks
 * the launcher to pin a widget, setToken stores credentials through AppPreferences, and
 * refreshData redraws every placed widget through EventWidget.updateWidget. Pin results return
 * through onResult as a map with success and msg keys, while refreshData answers with its own
 * success or error JSON.
 */
package com.talvalor.event

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent

import com.alibaba.fastjson.JSONObject

import io.dcloud.feature.uniapp.annotation.UniJSMethod
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import io.dcloud.feature.uniapp.common.UniModule

class EventNativeModule : UniModule() {

    @UniJSMethod(uiThread = true)
    fun addShowEvent(options: JSONObject?, callback: UniJSCallback?) {
        try {
            val context = mUniSDKInstance.context

            // 获取AppWidgetManager
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val myProvider = ComponentName(context, EventWidget::class.java)

            // 检查是否支持请求固定小组件
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // This check exists only from API 26, so it sits inside the version test; a
                // launcher without pin support ends in the failure branch.
                if (appWidgetManager.isRequestPinAppWidgetSupported) {
                    // 创建回调Intent
                    val successCallback = Intent(context, EventWidget::class.java)
                    // Once the user confirms the pin, the launcher sends this broadcast to
                    // EventWidget with the options JSON as a string extra.
                    successCallback.action = "ACTION_EVENT_WIDGET_PINNED"

                    // 传递options给回调
                    options?.let {
                        successCallback.putExtra("options", it.toJSONString())
                    }

                    // The request code is always 1, so FLAG_UPDATE_CURRENT makes a later call
                    // overwrite the extras of an earlier request still pending.
                    val successCallbackPendingIntent = android.app.PendingIntent.getBroadcast(
                        context,
                        1,
                        successCallback,
                        android.app.PendingIntent.FLAG_UPDATE_CURRENT or android.app.PendingIntent.FLAG_IMMUTABLE
                    )

                    // 请求固定小组件
                    val success = appWidgetManager.requestPinAppWidget(
                        myProvider,
                        android.os.Bundle(),
                        successCallbackPendingIntent
                    )

                    // True only means the pin request was shown; the user may still decline it.
                    if (success) {
                        onResult(callback, true, "正在请求固定纪念日小组件，请查看通知栏确认")
                    } else {
                        onResult(callback, false, "请求固定纪念日小组件失败")
                    }
                } else {
                    onResult(callback, false, "设备不支持固定小组件")
                }
            } else {
                onResult(callback, false, "请长按桌面手动添加小组件")
            }

        } catch (e: Exception) {
            e.printStackTrace()
            onResult(callback, false, "请求失败: ${e.message}")
        }
    }

    @UniJSMethod(uiThread = true)
    fun setToken(token: String, userId: Int) {
        val context = mUniSDKInstance.context ?: return
        
        // init must run before saveUserCredentials; a null context skips both and sends no result.
        com.talvalor.event.api.AppPreferences.init(context)
        com.talvalor.event.api.AppPreferences.saveUserCredentials(token, userId)
    }

    @UniJSMethod(uiThread = true)
    fun refreshData(options: JSONObject?, callback: UniJSCallback?) {
        val context = mUniSDKInstance?.context
        if (context == null) {
            val data = JSONObject()
            data["error"] = "Context is null"
            callback?.invoke(data)
            return
        }
            
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val myProvider = ComponentName(context, EventWidget::class.java)
        // If no widgets are placed, the loop does nothing and success is still reported.
        val appWidgetIds = appWidgetManager.getAppWidgetIds(myProvider)
            
        for (appWidgetId in appWidgetIds) {
            // updateWidget starts a coroutine and returns at once, so the callback below fires
            // before the redraw finishes.
            EventWidget.updateWidget(context, appWidgetManager, appWidgetId)
        }
            
        val data = JSONObject()
        data["success"] = true
        callback?.invoke(data)
    }

    /**
     * Keys here are success and msg, unlike refreshData, which uses success or error.
     */
    private fun onResult(callback: UniJSCallback?, success: Boolean, message: String) {
        val result = mapOf(
            "success" to success,
            "msg" to message
        )
        callback?.invoke(result)
    }
}
