/*
 * Lets the user create a matter from a form with a title, a date and time chosen through two
 * chained pickers, and one of four type ids, then sends it through MatterRepository and redraws
 * every MatterWidget. onCreate reads the launching intent, binds the views and paints the starting
 * date and type state. The click handlers change selectedTypeId and selectedCalendar, which
 * saveMatter reads later. saveMatter checks the title, builds a JSON request and disables the save
 * button while a coroutine waits for the result, then either finishes or re-enables the button.
 */
package com.lanretro.matter.ui

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.os.Bundle
import android.util.Log
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.alibaba.fastjson.JSONObject
import com.lanretro.matter.MatterWidget
import com.lanretro.matter.R
import com.lanretro.matter.repository.MatterRepository
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MatterAddActivity : Activity() {
    
    private lateinit var etTitle: EditText
    private lateinit var tvDate: TextView
    private lateinit var btnType1: TextView
    private lateinit var btnType2: TextView
    private lateinit var btnType3: TextView
    private lateinit var btnType4: TextView
    private lateinit var btnCancel: TextView
    private lateinit var btnSave: TextView
    
    /**
     * Holds the chosen date and time, starting at the moment the activity is created, so saving
     * without opening the picker sends that instant with its seconds.
     */
    private var selectedCalendar: Calendar = Calendar.getInstance()
    /**
     * Decides which of the four buttons shows its selected background; a value outside 1..4 from
     * the intent leaves all four unselected but is still sent as typeId.
     */
    private var selectedTypeId: Int = 1
    private var appWidgetId: Int = AppWidgetManager.INVALID_APPWIDGET_ID
    
    companion object {
        private const val TAG = "MatterWidget"
        /**
         * Lives in the companion object, so every instance of this activity shares one repository.
         */
        private val repository = MatterRepository()
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_matter_add)
        
        // 获取appWidgetId和typeId
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        // Falls back to type 1 when the intent has no "type_id" extra.
        selectedTypeId = intent.getIntExtra("type_id", 1)
        
        initViews()
        // Must run after initViews, because both update methods use lateinit views that would
        // throw UninitializedPropertyAccessException before binding.
        updateDateDisplay()
        updateTypeButtons()
    }
    
    private fun initViews() {
        etTitle = findViewById(R.id.et_matter_title)
        tvDate = findViewById(R.id.tv_matter_date)
        btnType1 = findViewById(R.id.btn_type_1)
        btnType2 = findViewById(R.id.btn_type_2)
        btnType3 = findViewById(R.id.btn_type_3)
        btnType4 = findViewById(R.id.btn_type_4)
        btnCancel = findViewById(R.id.btn_cancel)
        btnSave = findViewById(R.id.btn_save)
        
        // 日期选择
        tvDate.setOnClickListener {
            showDateTimePicker()
        }
        
        // 类型选择
        btnType1.setOnClickListener {
            selectedTypeId = 1
            updateTypeButtons()
        }
        btnType2.setOnClickListener {
            selectedTypeId = 2
            updateTypeButtons()
        }
        btnType3.setOnClickListener {
            selectedTypeId = 3
            updateTypeButtons()
        }
        btnType4.setOnClickListener {
            selectedTypeId = 4
            updateTypeButtons()
        }
        
        // 取消按钮
        btnCancel.setOnClickListener {
            finish()
        }
        
        // 保存按钮
        btnSave.setOnClickListener {
            saveMatter()
        }
    }
    
    private fun showDateTimePicker() {
        // The pickers open at the current clock time, not at selectedCalendar, so an earlier
        // choice is not pre-filled.
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        
        // 先选择日期
        DatePickerDialog(
            this,
            { _, selectedYear, selectedMonth, selectedDay ->
                selectedCalendar.set(Calendar.YEAR, selectedYear)
                // DatePickerDialog reports zero-based months like Calendar, so January arrives as
                // 0 and is stored unchanged.
                selectedCalendar.set(Calendar.MONTH, selectedMonth)
                selectedCalendar.set(Calendar.DAY_OF_MONTH, selectedDay)
                
                // 再选择时间
                TimePickerDialog(
                    this,
                    { _, selectedHour, selectedMinute ->
                        selectedCalendar.set(Calendar.HOUR_OF_DAY, selectedHour)
                        selectedCalendar.set(Calendar.MINUTE, selectedMinute)
                        // Clearing seconds makes a picked 14:30 produce warnTime "14:30:00".
                        selectedCalendar.set(Calendar.SECOND, 0)
                        updateDateDisplay()
                    },
                    hour,
                    minute,
                    true
                ).show()
            },
            year,
            month,
            day
        ).show()
    }
    
    private fun updateDateDisplay() {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        tvDate.text = sdf.format(selectedCalendar.time)
        // Sets black text, overriding the layout's color for the label once a date is shown.
        tvDate.setTextColor(getColor(android.R.color.black))
    }
    
    private fun updateTypeButtons() {
        btnType1.setBackgroundResource(
            if (selectedTypeId == 1) R.drawable.bg_matter_type_1_selected else R.drawable.bg_matter_type_1_normal
        )
        btnType2.setBackgroundResource(
            if (selectedTypeId == 2) R.drawable.bg_matter_type_2_selected else R.drawable.bg_matter_type_2_normal
        )
        btnType3.setBackgroundResource(
            if (selectedTypeId == 3) R.drawable.bg_matter_type_3_selected else R.drawable.bg_matter_type_3_normal
        )
        btnType4.setBackgroundResource(
            if (selectedTypeId == 4) R.drawable.bg_matter_type_4_selected else R.drawable.bg_matter_type_4_normal
        )
    }
    
    private fun saveMatter() {
        // Trimming makes a title of only spaces count as empty, so it is rejected below.
        val title = etTitle.text.toString().trim()
        
        if (title.isEmpty()) {
            Toast.makeText(this, "请输入事项名称", Toast.LENGTH_SHORT).show()
            return
        }
        
        // 构建请求数据
        val sdfTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val sdfDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val sdfWarnTime = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        
        // All three strings come from one instant: for 14:30 on the chosen day, startTime is that
        // day with "14:30:00", warnTime is "14:30:00" and repeatDays is the day alone in
        // yyyy-MM-dd.
        val startTime = sdfTime.format(selectedCalendar.time)
        val warnTime = sdfWarnTime.format(selectedCalendar.time)
        val repeatDays = sdfDate.format(selectedCalendar.time)
        
        val reqObj = JSONObject().apply {
            put("title", title)
            put("startTime", startTime)
            put("warnTime", warnTime)
            put("typeId", selectedTypeId)
            
            val matterRepeat = JSONObject().apply {
                // Sends repeat type 0, with repeatDays set to the chosen date.
                put("type", 0)
                put("repeatDays", repeatDays)
            }
            put("matterRepeat", matterRepeat)
        }
        
        // Disabling the button stops a second tap from sending a duplicate request while the first
        // is pending.
        btnSave.text = "保存中..."
        btnSave.isEnabled = false
        
        // Runs on the main dispatcher so the toasts and button changes touch views on the UI
        // thread.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val response = repository.addMatterData(this@MatterAddActivity, reqObj)
                // Only a non-null response counts as success.
                if (response != null) {
                    Log.d(TAG, "新增事项成功")
                    Toast.makeText(this@MatterAddActivity, "保存成功", Toast.LENGTH_SHORT).show()
                    
                    // 刷新所有 Widget
                    val appWidgetManager = AppWidgetManager.getInstance(this@MatterAddActivity)
                    val componentName = ComponentName(this@MatterAddActivity, MatterWidget::class.java)
                    // Redraws every placed MatterWidget instance, not only the one whose id came
                    // in the intent.
                    val allWidgetIds = appWidgetManager.getAppWidgetIds(componentName)
                    for (widgetId in allWidgetIds) {
                        MatterWidget.updateWidget(this@MatterAddActivity, appWidgetManager, widgetId)
                    }
                    
                    finish()
                } else {
                    Log.e(TAG, "新增事项失败: 响应为空")
                    Toast.makeText(this@MatterAddActivity, "保存失败", Toast.LENGTH_SHORT).show()
                    // Restoring the label and enabled state lets the user try again.
                    btnSave.text = "保存"
                    btnSave.isEnabled = true
                }
            } catch (e: Exception) {
                // Any exception from the repository call gets the same recovery as a null
                // response, with its message shown in the toast.
                Log.e(TAG, "新增事项异常: ${e.message}", e)
                Toast.makeText(this@MatterAddActivity, "保存失败: ${e.message}", Toast.LENGTH_SHORT).show()
                btnSave.text = "保存"
                btnSave.isEnabled = true
            }
        }
    }
}
