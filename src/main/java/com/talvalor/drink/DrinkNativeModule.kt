/*
 * Exposes native functions to uni-app JavaScript for the drink widget. addShowDrink asks the
 * launcher to pin DrinkWidget and reports back through onResult as a map with success and msg.
 * setToken stores the token and user id in AppPreferences. refreshData redraws every placed
 * DrinkWidget instance. Each method is marked to run on the UI thread.
 */
package com.talvalor.drink

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

import com.alibaba.fastjson.JSONObject
import com.talvalor.drink.api.AppPreferences

import io.dcloud.feature.uniapp.annotation.UniJSMethod
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import io.dcloud.feature.uniapp.common.UniModule

class DrinkNativeModule : UniModule() {

    @UniJSMethod(uiThread = true)
    fun addShowDrink(options: JSONObject?, callback: UniJSCallback?) {
        try {
            val context = mUniSDKInstance.context
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val componentName = ComponentName(context, DrinkWidget::class.java)

            // requestPinAppWidget exists only from Android 8.0 (API 26), and even there the
            // launcher may not support it, so both are checked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (appWidgetManager.isRequestPinAppWidgetSupported) {
                    // 构造回调 Intent（广播）
                    val intent = Intent(context, DrinkWidget::class.java).apply {
                        action = "ACTION_WIDGET_PINNED"
                    }
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across
                    // calls. The system sends it to DrinkWidget with action ACTION_WIDGET_PINNED
                    // once the widget is actually pinned.
                    val pendingIntent = PendingIntent.getBroadcast(
                        context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )

                    val success = appWidgetManager.requestPinAppWidget(componentName, Bundle(), pendingIntent)
                    // true only means the launcher accepted the request; the user still has to
                    // confirm it.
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
            // Any exception is reported to JS as a failure carrying its message.
            onResult(callback, false, "请求失败: ${e.message}")
        }
    }

    @UniJSMethod(uiThread = true)
    fun setToken(token: String, userId: Int) {
        val context: Context? = mUniSDKInstance.context
        // Without a context nothing is stored, and since the method has no callback, JS is not
        // told.
        if (context != null) {
            AppPreferences.init(context)
            AppPreferences.saveUserCredentials(token, userId)
        }
    }

    @UniJSMethod(uiThread = true)
    fun refreshData(options: JSONObject?, callback: UniJSCallback?) {
        val context: Context? = mUniSDKInstance?.context
        if (context != null) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val componentName = ComponentName(context, DrinkWidget::class.java)
            val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)
            for (appWidgetId in appWidgetIds) {
                DrinkWidget.updateWidget(context, appWidgetManager, appWidgetId)
            }
        } else {
            // Only this branch invokes the callback, and it uses an error key instead of the
            // success and msg map built by onResult.
            callback?.invoke(JSONObject().apply { put("error", "Context is null") })
        }
    }
    private fun onResult(callback: UniJSCallback?, success: Boolean, msg: String) {
        // JS always receives both keys: success as a boolean and msg as display text.
        callback?.invoke(mapOf(
            "success" to success,
            "msg" to msg
        ))
    }
}
