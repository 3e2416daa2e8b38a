/*
 * Shows a centered dialog for adding, subtracting or clearing one points entry's score on a given
 * day, then sends the change to the server and refreshes the home-screen widget. The launching
 * intent supplies day, score, pointsId and userId. Each button routes through updateScore into
 * handleToggle. That method locks the buttons, resolves the user and event IDs off the main
 * thread, submits the JSON and, on success, reloads the widget data before closing. A failure
 * shows a toast and unlocks the buttons for a retry.
 */
package com.talvalor.points.service

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSONObject
import com.talvalor.points.PointWidget
import com.talvalor.points.R
import com.talvalor.points.factory.PointsRemoteViewsFactory
import com.talvalor.points.repository.PointsRepository
import com.talvalor.points.util.AppPreferences
import com.talvalor.points.util.RetrofitClient

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 弹出分数调整对话框
 */
class ScoreDialogActivity : Activity() {
    var pointsRepository: PointsRepository = PointsRepository()
    val TAG = "Points"
    /**
     * Main-dispatcher scope tied to this activity; onDestroy cancels it so no toast or finish runs
     * after the activity is gone.
     */
    private val activityScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val day = intent.getStringExtra("day")
        val scoreString = intent.getStringExtra("score")
        // Zero defaults act as missing markers: pointsId 0 is rejected in handleToggle, and userId
        // 0 makes resolveUserId fall back to the stored preference.
        val pointsId = intent.getLongExtra("pointsId", 0L)
        val userId = intent.getIntExtra("userId", 0)

        // A missing or non-numeric score becomes 0; "5" gives buttons "+5" and "-5", while "abc"
        // gives "+0" and "-0".
        val score = scoreString?.toIntOrNull() ?: 0
        val scoreText = score.toString()
        val appContext = applicationContext

        setContentView(R.layout.dialog_score_actions)

        // 透明背景 + 居中
        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(
                android.view.WindowManager.LayoutParams.WRAP_CONTENT,
                android.view.WindowManager.LayoutParams.WRAP_CONTENT
            )
            setGravity(android.view.Gravity.CENTER)
        }

        // 设置当前分数
        findViewById<TextView>(R.id.tv_current).text = "当前: $scoreText"
        findViewById<Button>(R.id.btn_add).text = "+$scoreText"
        findViewById<Button>(R.id.btn_subtract).text = "-$scoreText"

        // Grouped so setSubmitting can toggle all four buttons together; this lateinit list must
        // be assigned before any click reaches setSubmitting.
        actionButtons = listOf(
            findViewById(R.id.btn_add),
            findViewById(R.id.btn_subtract),
            findViewById(R.id.btn_clear),
            findViewById(R.id.btn_cancel)
        )

        findViewById<Button>(R.id.btn_add).setOnClickListener {
            updateScore(day, score, pointsId, userId, appContext)
        }

        findViewById<Button>(R.id.btn_subtract).setOnClickListener {
            // Subtract sends the negated value, so a score of 5 is submitted as -5; clear below
            // submits 0.
            updateScore(day, -score, pointsId, userId, appContext)
        }

        findViewById<Button>(R.id.btn_clear).setOnClickListener {
            updateScore(day, 0, pointsId, userId, appContext)
        }

        findViewById<Button>(R.id.btn_cancel).setOnClickListener { finish() }

        findViewById<View>(R.id.container).setOnClickListener {
            // An outside tap closes the dialog only when no request is in flight; the cancel
            // button is disabled meanwhile through actionButtons.
            if (!isSubmitting) finish()
        }
    }

    private var isSubmitting = false
    private lateinit var actionButtons: List<Button>

    private fun updateScore(day: String?, newScore: Int, pointsId: Long, userId: Int, context: Context) {
        handleToggle(pointsId, day, newScore, userId, context)
    }

    /**
     * 提交积分调整，成功后刷新小组件数据并关闭对话框
     */
    private fun handleToggle(pointsId: Long, day: String?, score: Int, userId: Int, context: Context) {
        // Ignores taps while a request runs, then rejects a non-positive pointsId or an empty day
        // before any network work.
        if (isSubmitting) return
        if (pointsId <= 0L || day.isNullOrEmpty()) {
            Toast.makeText(this, "积分参数异常", Toast.LENGTH_SHORT).show()
            return
        }
        setSubmitting(true)
        activityScope.launch {
            try {
                // Each early exit returns false, so the main-thread branch below shows the failure
                // toast.
                val success = withContext(Dispatchers.IO) {
                    // 1. 解析 userId
                    val resolvedUserId = resolveUserId(context, userId)
                    if (resolvedUserId <= 0) {
                        Log.e(TAG, "积分调整失败：userId无效 userId=$resolvedUserId")
                        return@withContext false
                    }

                    // 2. 解析 eventsId + personId
                    val eventInfo = resolveEventInfo(context, resolvedUserId)
                    if (eventInfo == null) {
                        Log.e(TAG, "积分调整失败：无法获取默认活动人员 userId=$resolvedUserId")
                        return@withContext false
                    }

                    // 3. 调 API
                    val json = JSONObject().apply {
                        put("userId", resolvedUserId)
                        put("eventsId", eventInfo.eventsId)
                        put("personId", eventInfo.personId)
                        put("pointsId", pointsId)
                        put("score", score)
                        put("time", day)
                    }
                    val result = pointsRepository.toggleCheck(context, json)
                    // Only after a successful toggle is the full list reloaded and handed to the
                    // widget's list factory, with icons preloaded.
                    if (result) {
                        val data = pointsRepository.getPointsData(context)
                        PointsRemoteViewsFactory.updateData(data)
                        pointsRepository.preloadIcons(context, data)
                    }
                    result
                }
                if (success) {
                    // Back on the main thread, every PointWidget instance is told its lv_points
                    // data changed, its top section is redrawn, and then the dialog closes.
                    val appWidgetManager = AppWidgetManager.getInstance(context)
                    val widgetIds = appWidgetManager.getAppWidgetIds(ComponentName(context, PointWidget::class.java))
                    appWidgetManager.notifyAppWidgetViewDataChanged(widgetIds, R.id.lv_points)
                    PointWidget.showTopData(context, appWidgetManager, widgetIds)
                    finish()
                } else {
                    Toast.makeText(this@ScoreDialogActivity, "积分调整失败", Toast.LENGTH_SHORT).show()
                    setSubmitting(false)
                }
            } catch (e: Exception) {
                // Exceptions thrown inside the IO block land here, and the buttons are unlocked
                // for a retry.
                Log.e(TAG, "操作失败", e)
                Toast.makeText(this@ScoreDialogActivity, "积分调整失败", Toast.LENGTH_SHORT).show()
                setSubmitting(false)
            }
        }
    }

    private fun resolveUserId(context: Context, intentUserId: Int): Int {
        AppPreferences.init(context)
        // The stored userId may itself be 0, which the caller then rejects.
        if (intentUserId > 0) return intentUserId
        return AppPreferences.userId
    }

    private data class EventInfo(val eventsId: Long, val personId: Long)

    /**
     * Returns the cached eventsId and personId when both are positive. Otherwise it asks the
     * server for the user's default person and saves the result, so later calls hit the cache. It
     * returns null when the response has no body or no data.
     */
    private suspend fun resolveEventInfo(context: Context, userId: Int): EventInfo? {
        AppPreferences.init(context)
        val cached = Pair(AppPreferences.eventsId, AppPreferences.personId)
        if (cached.first > 0 && cached.second > 0) {
            return EventInfo(cached.first, cached.second)
        }
        val token = AppPreferences.token
        val json = JSONObject().apply { put("userId", userId) }
        val response = RetrofitClient.api.appDefaultPerson(userId, token, json)
        val body = response.body()
        if (body != null && body.data != null) {
            val person = body.data
            AppPreferences.saveEventInfo(person.eventsId, person.id, person.name, person.userId)
            Log.d(TAG, "积分调整-获取到默认活动eventsId=${person.eventsId} personId=${person.id}")
            return EventInfo(person.eventsId, person.id)
        }
        return null
    }

    private fun setSubmitting(submitting: Boolean) {
        isSubmitting = submitting
        actionButtons.forEach { it.isEnabled = !submitting }
    }


    override fun onDestroy() {
        super.onDestroy()
        activityScope.cancel()
    }
}
