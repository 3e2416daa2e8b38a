/*
 * Exposes native Android operations to the uni-app JavaScript side; each UniJSMethod is callable
 * from script and reaches Android through the context of mUniSDKInstance. Two methods drive the
 * home-screen schedule widget: one asks the launcher to pin it, and one broadcasts a refresh to
 * ScheduleWidgetReceiver. setToken writes login data into the "AppPrefs" preferences file, which
 * the widget code also opens for its "time" key. The remaining methods read the device's Android
 * ID and show a Toast, answering through the optional callback.
 */
package com.liu.schedule

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import android.widget.Toast

import com.alibaba.fastjson.JSONObject
import com.liu.schedule.service.ScheduleWidgetReceiver

import io.dcloud.feature.uniapp.annotation.UniJSMethod
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import io.dcloud.feature.uniapp.common.UniModule

class MyNativeModule : UniModule() {
    @UniJSMethod(uiThread = true)
    fun addShowSchedule(options: JSONObject?, callback: UniJSCallback?) {
        try {
            if (options != null && options.containsKey("type")) {
                options.getString("type")
            }

            val context = mUniSDKInstance.context
            // Pin requests exist only from API level 26 (O) on. On older devices, or when the
            // launcher reports no pin support, the method returns without doing anything or
            // calling back.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val appWidgetManager = context.getSystemService(AppWidgetManager::class.java)
                val myProvider = ComponentName(context, ScheduleWidget::class.java)

                if (appWidgetManager.isRequestPinAppWidgetSupported) {
                    // Intent used as the pin success callback
                    val intent = Intent(Intent.ACTION_MAIN).apply {
                        setClassName(context.packageName, "io.dcloud.PandoraEntry")
                    }

                    // The launcher fires this PendingIntent only after the user accepts the pin
                    // dialog, and FLAG_IMMUTABLE keeps the wrapped intent from being altered.
                    val successCallback = PendingIntent.getBroadcast(
                        context,
                        0,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )

                    // Request to pin the widget to the home screen
                    appWidgetManager.requestPinAppWidget(
                        myProvider,
                        null, // Options bundle - you can add custom options if needed
                        successCallback
                    )
                }
            }
        } catch (e: Exception) {
            // Any exception is only printed, so the script side receives nothing from this path.
            e.printStackTrace()
        }
    }

    @UniJSMethod(uiThread = true)
    fun setToken(token: String, userId: Int)  {

        // 存储token和userId
        val context: Context? = mUniSDKInstance.context
        if (context != null) {
            val sharedPreferences: SharedPreferences =
                context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
            // Each apply call commits its own editor, and both values land in the same "AppPrefs"
            // file.
            sharedPreferences.edit().putString("user_token", token).apply()
            sharedPreferences.edit().putInt("user_id", userId).apply()
            println("保存的userId为：$userId")
        }

    }


    @UniJSMethod(uiThread = true)
    fun refreshData(options: JSONObject?, callback: UniJSCallback?) {
        // Without a context, the callback gets an "error" entry and no broadcast is sent.
        val context = mUniSDKInstance?.context ?: run {
            callback?.invoke(JSONObject().apply {
                put("error", "Context is null")
            })
            return
        }

        // 获取所有小组件ID
        val appWidgetManager = AppWidgetManager.getInstance(context)
        // The ids are used only to report how many widget instances exist, for example widgetCount
        // 2 when two are placed; the broadcast below is not addressed to particular ids.
        val widgetIds = appWidgetManager.getAppWidgetIds(ComponentName(context, ScheduleWidget::class.java))

        // 发送刷新广播
        val intent = Intent(context, ScheduleWidgetReceiver::class.java).apply {
            action = ScheduleWidgetReceiver.ACTION_REFRESH_CLICK
        }
        // Naming the receiver class makes this an explicit broadcast, which is delivered even
        // where implicit broadcasts to manifest-declared receivers are restricted.
        context.sendBroadcast(intent)

        // 返回刷新成功的响应
        callback?.invoke(JSONObject().apply {
            put("success", true)
            put("widgetCount", widgetIds.size)
        })
    }

    /**
     * Runs off the UI thread and returns its value to script synchronously; the elvis fallback
     * turns a null ANDROID_ID lookup into a non-null String.
     */
    @UniJSMethod(uiThread = false)
    fun getDeviceId(): String {
        val context: Context? = mUniSDKInstance?.context
        val contentResolver: ContentResolver? = context?.contentResolver
        return Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }

    // 原生Toast示例
    @UniJSMethod(uiThread = true)
    fun showNativeToast(options: JSONObject?, callback: UniJSCallback?) {
        val context = mUniSDKInstance?.context ?: run {
            callback?.invoke(JSONObject().apply {
                put("error", "Context is null")
            })
            return
        }

        val message: String = options?.getString("message") ?: "Default message"
        // A missing "duration" key falls back to Toast.LENGTH_SHORT, and script passes the Toast
        // constants 0 (short) or 1 (long).
        val duration = options?.getInteger("duration") ?: Toast.LENGTH_SHORT

        // 使用 Toast 显示消息
        Toast.makeText(context, message, duration).show()

        // 返回成功的响应
        callback?.invoke(JSONObject().apply {
            put("status", "success")
            put("message", message)
        })
    }

}
