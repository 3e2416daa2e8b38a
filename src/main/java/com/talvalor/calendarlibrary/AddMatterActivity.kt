/*
 * Screen that collects a to-do title and a date-time, then stores them through CalendarRepository
 * off the main thread. On creation it seeds one shared Calendar from the Intent's "selected_date"
 * extra, else from the "calendar_widget" preferences, else today, and always applies the current
 * hour and minute. The date and time pickers edit that same Calendar and refresh the label. Saving
 * formats the Calendar to the second and writes it on IO. On success it toasts, sends
 * CalendarWidget a refresh broadcast when a widget id came in, and closes; on failure it only
 * toasts and the screen stays open.
 */
package com.talvalor.calendarlibrary

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.talvalor.calendarlibrary.respository.CalendarRepository
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AddMatterActivity : Activity() {

    companion object {
        private const val TAG = "MyCalendar"
    }

    private lateinit var etMatterDate: TextView
    val calendarRepository = CalendarRepository()
    /**
     * Launched jobs start on the main thread; onDestroy cancels them all.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Assigned in initSelectedDate before any click listener can run, so the pickers, the label
     * and the save all read one instance.
     */
    private lateinit var selectedCalendar: Calendar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_add_matter)

        val etMatterTitle = findViewById<EditText>(R.id.et_matter_title)
        etMatterDate = findViewById<TextView>(R.id.et_matter_date)
        val btnCancel = findViewById<TextView>(R.id.btn_cancel)
        val btnSave = findViewById<TextView>(R.id.btn_save)

        // 初始化选择日期
        initSelectedDate()

        btnCancel.setOnClickListener {
            finish()
        }

        etMatterDate.setOnClickListener {
            showDateTimePicker()
        }

        btnSave.setOnClickListener {
            val title = etMatterTitle.text.toString().trim()
            if (title.isEmpty()) {
                Toast.makeText(this, "请输入待办名称", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            saveMatter(title)
        }
    }

    private fun initSelectedDate() {
        selectedCalendar = Calendar.getInstance()

        // 1. 首先尝试从 Intent 中获取日期
        val dateFromIntent = intent.getStringExtra("selected_date")
        // The Intent extra takes priority: if it is present but fails to parse, the preferences
        // are never consulted and today's date remains.
        if (!dateFromIntent.isNullOrEmpty()) {
            try {
                val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                val date = dateFormat.parse(dateFromIntent)
                if (date != null) {
                    selectedCalendar.time = date
                    Log.d(TAG, "使用 Intent 传递的日期: $dateFromIntent")
                }
            } catch (e: Exception) {
                Log.w(TAG, "解析 Intent 日期失败: ${e.message}")
            }
        }
        // 2. 如果 Intent 中没有，尝试从 SharedPreferences 获取
        else {
            val preferences = getSharedPreferences("calendar_widget", Context.MODE_PRIVATE)
            // The empty default means "nothing stored", which falls through to today's date.
            val savedDate = preferences.getString("selected_date", "")
            if (!savedDate.isNullOrEmpty()) {
                try {
                    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    val date = dateFormat.parse(savedDate)
                    if (date != null) {
                        selectedCalendar.time = date
                        Log.d(TAG, "使用 SharedPreferences 中的日期: $savedDate")
                    }
                } catch (e: Exception) {
                    Log.w(TAG, "解析 SharedPreferences 日期失败，使用当前日期: ${e.message}")
                }
            }
        }

        // 设置默认时间为当前时间
        val now = Calendar.getInstance()
        // A parsed day starts at 00:00:00, so with the clock at 14:37 it becomes that day at 14:37
        // with zero seconds; with no stored day, the seconds of the current moment remain.
        selectedCalendar.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY))
        selectedCalendar.set(Calendar.MINUTE, now.get(Calendar.MINUTE))

        updateDateDisplay()
    }

    private fun showDateTimePicker() {
        // The day is chosen first, and then the time dialog opens. The new day is written into
        // selectedCalendar at once, but the label only refreshes after a time is set.
        val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            selectedCalendar.set(year, month, dayOfMonth)

            val timeSetListener = TimePickerDialog.OnTimeSetListener { _, hour, minute ->
                selectedCalendar.set(Calendar.HOUR_OF_DAY, hour)
                selectedCalendar.set(Calendar.MINUTE, minute)
                updateDateDisplay()
            }

            val hour = selectedCalendar.get(Calendar.HOUR_OF_DAY)
            val minute = selectedCalendar.get(Calendar.MINUTE)
            // The final argument selects the 24-hour clock, matching the HH:mm label.
            TimePickerDialog(this, timeSetListener, hour, minute, true).show()
        }

        val year = selectedCalendar.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, the same convention DatePickerDialog takes here and hands
        // back in its listener, so no shift is applied either way.
        val month = selectedCalendar.get(Calendar.MONTH)
        val day = selectedCalendar.get(Calendar.DAY_OF_MONTH)

        DatePickerDialog(this, dateSetListener, year, month, day).show()
    }

    private fun updateDateDisplay() {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        etMatterDate.text = sdf.format(selectedCalendar.time)
    }

    private fun getSelectedDateTime(): String {
        // The stored value carries seconds, while the label shows only minutes.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return sdf.format(selectedCalendar.time)
    }

    private fun saveMatter(title: String) {
        // 使用选择的日期时间
        val matterDate = getSelectedDateTime()
        // INVALID_APPWIDGET_ID is returned when the launcher passed no widget id; in that case the
        // refresh broadcast below is skipped.
        val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)

        Log.d(TAG, "添加待办: title=$title, date=$matterDate")

        scope.launch {
            try {
                withContext(Dispatchers.IO) {
                    // The outer instance is named explicitly because `this` inside withContext is
                    // the coroutine scope, not a Context.
                    calendarRepository.addMatter(this@AddMatterActivity, title, matterDate)
                }

                // The scope already runs on Main, so this block mainly marks the UI work; the
                // screen closes only after the write returns without throwing.
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@AddMatterActivity, "添加成功", Toast.LENGTH_SHORT).show()

                    // 发送刷新广播
                    if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                        // An explicit component Intent reaches CalendarWidget directly, carrying
                        // the action and the widget id it should redraw.
                        val intent = Intent(this@AddMatterActivity, CalendarWidget::class.java).apply {
                            action = CalendarWidget.REFRESH_ACTION
                            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                        }
                        sendBroadcast(intent)
                    }

                    finish()
                }
            } catch (e: Exception) {
                Log.e(TAG, "添加待办失败: ${e.message}")
                // The activity stays open after a failure, so the user can try saving again.
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@AddMatterActivity, "添加失败: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A save still running is cancelled, so it no longer touches this closed screen.
        scope.cancel()
    }
}
