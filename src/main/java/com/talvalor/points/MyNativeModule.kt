/*
 * Exposes widget pinning, widget refresh, credential storage, the device ID and toast display to
 * the uni-app JavaScript layer as callable module methods. Every method gets its Android context
 * from mUniSDKInstance. The callback methods reply through UniJSCallback: pinning builds its reply
 * in onResult, while refresh and toast build their own JSONObject. A null callback means no reply
 * is sent. getDeviceId instead returns its value directly.
 */
package com.talvalor.points

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast

import com.alibaba.fastjson.JSONObject
import com.talvalor.points.service.PointsWidgetReceiver
import com.talvalor.points.util.AppPreferences

import io.dcloud.feature.uniapp.annotation.UniJSMethod
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import io.dcloud.feature.uniapp.common.UniModule

/**
 * 描述: 原生模块类，用于提供与原生功能交互的接口。
 */
class MyNativeModule : UniModule() {
    @UniJSMethod(uiThread = true) // 设置方法在主 UI 线程执行，以便进行 UI 相关操作
    fun addShowSchedule(options: JSONObject?, callback: UniJSCallback?) {  // 方法名需与 JS 端调用一致
        // Any exception from parsing or the widget calls is caught below and becomes a failure
        // reply, so the JS side still gets a result when a callback is supplied.
        try {
            // 1. 解析小组件类型参数 (如果需要区分)
            val widgetType = if (options != null && options.containsKey("type")) options.getString("type") else "day"

            // 2. 获取应用上下文
            val context: Context = mUniSDKInstance.context

            // 3. 检查设备支持并请求固定
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // requestPinAppWidget and isRequestPinAppWidgetSupported need API 26 (O), which is
                // why the version check comes first.
                val appWidgetManager = AppWidgetManager.getInstance(context)

                // 检查设备是否支持固定小组件功能
                if (appWidgetManager.isRequestPinAppWidgetSupported) {
                    // The launcher offers to pin this provider class, and the same class receives
                    // the PendingIntent broadcast below.
                    val myProvider = ComponentName(context, PointWidget::class.java)

                    // 创建pendingIntent，使用 FLAG_UPDATE_CURRENT 与 FLAG_IMMUTABLE
                    val pendingIntent = PendingIntent.getBroadcast(
                        context,
                        0,
                        // 传递你需要的参数
                        Intent(context, PointWidget::class.java).apply {
                            action = "ACTION_WIDGET_PINNED" // 可选的action
                            // The widget type comes back to the widget in this broadcast. For
                            // example, options {"type":"week"} give "week", and options without a
                            // type key give "day".
                            putExtra("widget_type", widgetType)
                        },
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )

                    // 请求固定小组件
                    // 使用extras来传递widget type参数
                    val extras = Bundle().apply {
                        // The same type is also passed in the extras bundle handed to
                        // requestPinAppWidget.
                        putString("type", widgetType)
                    }

                    // 发起请求
                    val isRequestSuccess = appWidgetManager.requestPinAppWidget(
                        myProvider,
                        extras,  // Optional: extra data to pass to the widget
                        pendingIntent  // Optional: callback after widget is pinned
                    )

                    // 返回结果给uni-app
                    onResult(callback, isRequestSuccess,
                        if (isRequestSuccess) "正在请求固定小组件，请查看通知栏确认"
                        else "请求固定小组件失败")

                } else {
                    // 设备不支持固定小组件
                    onResult(callback, false, "设备不支持固定小组件")
                }
            } else {
                // Android 8.0 以下版本，不支持此方法
                onResult(callback, false, "请长按桌面手动添加小组件（Android 8.0以下版本）")
            }

        } catch (e: Exception) {
            e.printStackTrace()
            // If the exception has no message, the reply text ends in "null".
            onResult(callback, false, "请求失败: ${e.message}")
        }
    }

    private fun onResult(callback: UniJSCallback?, success: Boolean, msg: String) {
        // The reply is a Kotlin map with keys success and msg, unlike the JSONObject replies used
        // by the other methods.
        callback?.invoke(mapOf(
            "success" to success,
            "msg" to msg
        ))
    }

    // 添加接收token的方法
    @UniJSMethod(uiThread = true)
    fun setToken(token: String, userId: Int) {
        val context = mUniSDKInstance.context
        // With a null context, the token is dropped and the caller gets no signal, since this
        // method has no callback.
        if (context != null) {
            // 使用AppPreferences工具类保存Token到SharedPreferences
            AppPreferences.init(context)
            // init is called with the context on every call, before the credentials are saved.
            AppPreferences.saveUserCredentials(token, userId)

            // Only the userId is printed; the token is not logged.
            println("Points----保存的userId为："+userId)
        }
    }

    // ---刷新数据方法---
    @UniJSMethod(uiThread = true)
    fun refreshData(options: JSONObject?, callback: UniJSCallback?) {
        val context = mUniSDKInstance?.context

        if (context != null) {
            // 获取当前所有Widget实例
            val widgetManager = AppWidgetManager.getInstance(context)
            // These IDs are used only for the widgetCount in the reply. The broadcast itself
            // carries no widget IDs.
            val widgetIds = widgetManager.getAppWidgetIds(
                ComponentName(context, PointWidget::class.java)
            )

            // 发送刷新广播给PointsWidgetReceiver
            val intent = Intent(context, PointsWidgetReceiver::class.java).apply {
                action = PointWidget.REFRESH_ACTION
            }
            // success is reported as soon as the broadcast is sent, not when the receiver has
            // finished refreshing.
            context.sendBroadcast(intent)

            // 返回刷新结果
            callback?.invoke(JSONObject().apply {
                put("success", true)
                put("widgetCount", widgetIds.size)
            })
        } else {
            callback?.invoke(JSONObject().apply {
                // Error replies carry only an error key, with no success field, so callers must
                // check for both shapes.
                put("error", "Context is null")
            })
        }
    }

    // 获取设备ID
    @UniJSMethod(uiThread = false)
    fun getDeviceId(): String {
        // With uiThread = false and a return value, JS receives the ID synchronously rather than
        // through a callback.
        val androidId = Settings.Secure.getString(
            mUniSDKInstance?.context?.contentResolver,
            Settings.Secure.ANDROID_ID
        )
        // A null ID becomes an empty string.
        return androidId ?: ""
    }

    // ---显示Toast消息---
    @UniJSMethod(uiThread = true)
    fun showNativeToast(options: JSONObject?, callback: UniJSCallback?) {
        val context = mUniSDKInstance?.context

        if (context != null) {
            // 获取参数
            val message = options?.getString("message") ?: "Default message"
            // The duration value goes straight to Toast.makeText. When the key is missing, it
            // falls back to LENGTH_SHORT.
            val duration = options?.getInteger("duration") ?: Toast.LENGTH_SHORT

            // 显示Toast
            Toast.makeText(context, message, duration).show()

            // 返回结果
            callback?.invoke(JSONObject().apply {
                put("status", "success")
                // The shown text is echoed back, so the caller can see when the default message
                // was used.
                put("message", message)
            })
        } else {
            callback?.invoke(JSONObject().apply {
                put("error", "Context is null")
            })
        }
    }
}
