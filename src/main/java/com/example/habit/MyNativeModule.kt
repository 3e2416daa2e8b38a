/*
 * Exposes widget and device helpers to uni-app JavaScript through UniJSMethod methods on a
 * UniModule. addShowSchedule asks the launcher to pin HabitWidget and reports a success flag and
 * message through onResult. refreshData broadcasts REFRESH_ACTION to HabitWidgetReceiver and
 * reports how many widgets exist. setToken initialises AppPreferences with the context before
 * storing credentials. getDeviceId returns the secure Android id, and showNativeToast shows a
 * toast; each JS method takes its context from mUniSDKInstance.
 */
package com.example.habit

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import com.alibaba.fastjson.JSONObject
import com.example.habit.service.HabitWidgetReceiver
import com.example.habit.util.AppPreferences
import io.dcloud.feature.uniapp.annotation.UniJSMethod
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import io.dcloud.feature.uniapp.common.UniModule

class MyNativeModule : UniModule() {

    @UniJSMethod(uiThread = true)
    fun addShowSchedule(options: JSONObject?, callback: UniJSCallback?) {
        try {
            // Missing options or a missing key give "day"; a key that is present with a null value
            // passes null through.
            val type = if (options != null && options.containsKey("type")) {
                options.getString("type")
            } else {
                "day"
            }
            
            val context = mUniSDKInstance.context
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val myProvider = ComponentName(context, HabitWidget::class.java)
            
            // requestPinAppWidget exists only from API 26, so older devices get a message asking
            // the user to add the widget by hand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (appWidgetManager.isRequestPinAppWidgetSupported) {
                    val successCallback = Intent(context, HabitWidget::class.java).apply {
                        action = "ACTION_WIDGET_PINNED"
                        putExtra("widget_type", type)
                    }
                    // Request code 0 with FLAG_UPDATE_CURRENT means a later pin request replaces
                    // the widget_type extra of any earlier pending callback.
                    val callbackPendingIntent = PendingIntent.getBroadcast(
                        context,
                        0,
                        successCallback,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                    
                    val extras = Bundle().apply {
                        putString("type", type)
                    }
                    
                    // True only means the request reached the launcher, not that the user
                    // accepted, which is why the message asks them to confirm.
                    val result = appWidgetManager.requestPinAppWidget(
                        myProvider,
                        extras,
                        callbackPendingIntent
                    )
                    
                    onResult(callback, result, if (result) "正在请求固定小组件，请查看通知栏确认" else "请求固定小组件失败")
                } else {
                    onResult(callback, false, "设备不支持固定小组件")
                }
            } else {
                onResult(callback, false, "请长按桌面手动添加小组件（Android 8.0以下版本）")
            }
            
        } catch (e: Exception) {
            e.printStackTrace()
            // Exceptions are reported to JS as a failure carrying their message instead of
            // propagating across the bridge.
            onResult(callback, false, "请求失败: ${e.message}")
        }
    }

    private fun onResult(callback: UniJSCallback?, success: Boolean, message: String) {
        // When the callback is null, the result is dropped; otherwise the map always has both
        // success and msg keys.
        callback?.invoke(mapOf("success" to success, "msg" to message))
    }

	//存储token
	@UniJSMethod(uiThread = true)
	fun setToken(token: String, userId: Int) {
	    val context = mUniSDKInstance.context  // 获取当前 Context
	    // With a null context nothing is saved and nothing is reported back to JS.
	    if (context != null) {
			// 保存用户凭据
			AppPreferences.init(context)
			AppPreferences.saveUserCredentials(token, userId)
			println("保存的userId为：$userId")
	    }
	}
	
	@UniJSMethod(uiThread = true)
	fun refreshData(options: JSONObject?, callback: UniJSCallback?) {
	   // A null instance or context returns an error object to JS and stops before any broadcast
	   // is sent.
	   val context = mUniSDKInstance?.context ?: run {
	       callback?.invoke(JSONObject().apply {
	           put("error", "Context is null")
	       })
	       return
	   }
	   
	   // 通知所有小部件刷新
	   val appWidgetManager = AppWidgetManager.getInstance(context)
	   // The ids are used only for the reported count; the broadcast below carries no widget id,
	   // unlike the refresh button intent built in HabitWidget.
	   val widgetIds = appWidgetManager.getAppWidgetIds(ComponentName(context, HabitWidget::class.java))
	   
	   val intent = Intent(context, HabitWidgetReceiver::class.java).apply {
		   action = HabitWidget.REFRESH_ACTION
	   }
	   context.sendBroadcast(intent)
	   
	   callback?.invoke(JSONObject().apply {
	       put("success", true)
	       put("widgetCount", widgetIds.size)
	   })
	}
	@UniJSMethod(uiThread = false)
	fun getDeviceId(): String {
	    val context = mUniSDKInstance?.context
	    val contentResolver: ContentResolver? = context?.contentResolver
	    // If no id value comes back, the elvis operator yields an empty string instead of null.
	    return Settings.Secure.getString(
	        contentResolver,
	        Settings.Secure.ANDROID_ID
	    ) ?: ""
	}
	
	//原生消息
	@UniJSMethod(uiThread = true)
	fun showNativeToast(options: JSONObject?, callback: UniJSCallback?) {
	    val context = mUniSDKInstance?.context ?: run {
	        callback?.invoke(JSONObject().apply {
	            put("error", "Context is null")
	        })
	        return
	    }
	
	    val message = options?.getString("message") ?: "Default message"
	    // Missing options or keys fall back to default text and LENGTH_SHORT; any other duration
	    // is passed to Toast.makeText unchanged.
	    val duration = options?.getInteger("duration") ?: Toast.LENGTH_SHORT
	
	    Toast.makeText(context, message, duration).show()
	
	    // The reply echoes the message actually shown, including the default text.
	    callback?.invoke(JSONObject().apply {
	        put("status", "success")
	        put("message", message)
	    })
	}
}
