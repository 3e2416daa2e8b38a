/*
 * Shows a dialog-style screen where the user picks a drink type and an amount, then saves a drink
 * log for today. onCreate sizes the window, wires the buttons and starts loading types through the
 * shared repository. When the types arrive, buildTypeTags lays them out in wrapping rows and
 * selects the first, which sets selectedTypeId and selectedTypeView. saveDrinkLog reads those
 * fields and the amount field, saves through the repository and, on code 200, redraws every
 * DrinkWidget and closes. All coroutine work runs in scope on the main thread, so views are
 * updated directly after each repository call.
 */
package com.talvalor.drink

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.talvalor.drink.entity.DrinkType
import com.talvalor.drink.repository.DrinkRepository

import java.util.Calendar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * 添加喝水记录弹窗
 *
 * 以对话框形式展示，用户选择饮品类型和输入喝水量后保存，
 * 保存成功后刷新所有小组件以更新显示数据，然后关闭弹窗
 */
class AddDrinkActivity : Activity() {

    /**
     * -1 means no type is chosen. It stays -1 when no types load, so saveDrinkLog stops at its
     * first check.
     */
    private var selectedTypeId: Int = -1
    /**
     * The tag currently drawn as selected, kept so the next selection can restore its normal look.
     */
    private var selectedTypeView: TextView? = null
    /**
     * Filled from the repository in loadDrinkTypes and read only by buildTypeTags.
     */
    private val drinkTypes = mutableListOf<DrinkType>()
    // Cancelled when the dialog is destroyed, so no load or save outlives it.
    private val scope = CoroutineScope(Dispatchers.Main)

    companion object {
        private const val TAG = "AddDrinkWidget"
        // Held in the companion, so one repository instance serves every opening of this dialog.
        private val repository = DrinkRepository()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupDialogWindow()
        setContentView(R.layout.activity_add_drink)
        initViews()
        // Must follow setContentView, because the load result looks up ll_drink_types and
        // tv_type_placeholder.
        loadDrinkTypes()
    }

    /**
     * 配置对话框窗口：居中、宽度 95%、半透明遮罩、可外部触摸关闭
     */
    private fun setupDialogWindow() {
        window?.let { win ->
            val screenWidth = resources.displayMetrics.widthPixels
            win.setLayout(
                (screenWidth * 0.95).toInt(),
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            win.setGravity(Gravity.CENTER)
            win.setDimAmount(0.5f)
            // 允许点击窗口外部关闭
            win.addFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // NOT_TOUCH_MODAL lets touches outside this window go to the windows behind it.
            // WATCH_OUTSIDE_TOUCH makes the system report such a touch here as ACTION_OUTSIDE,
            // which onTouchEvent uses to close.
            win.addFlags(android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            win.addFlags(android.view.WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH)
        }
    }

    /**
     * 点击窗口外部时关闭 Activity
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only outside touches are consumed; every other event gets the default handling.
        if (event.action == MotionEvent.ACTION_OUTSIDE) {
            finish()
            return true
        }
        return super.onTouchEvent(event)
    }

    /**
     * 初始化视图：绑定按钮事件、快捷量按钮、EditText 监听
     */
    private fun initViews() {
        // 取消按钮
        findViewById<TextView>(R.id.btn_cancel).setOnClickListener { finish() }

        // 保存按钮
        findViewById<TextView>(R.id.btn_save).setOnClickListener { saveDrinkLog() }

        // 快捷喝水量按钮
        findViewById<TextView>(R.id.btn_quick_100).setOnClickListener {
            // Setting the text fires the TextWatcher below, so the tapped quick button is
            // highlighted without extra code here.
            findViewById<EditText>(R.id.et_capacity).setText("100")
        }
        findViewById<TextView>(R.id.btn_quick_200).setOnClickListener {
            findViewById<EditText>(R.id.et_capacity).setText("200")
        }
        findViewById<TextView>(R.id.btn_quick_300).setOnClickListener {
            findViewById<EditText>(R.id.et_capacity).setText("300")
        }
        findViewById<TextView>(R.id.btn_quick_500).setOnClickListener {
            findViewById<EditText>(R.id.et_capacity).setText("500")
        }

        // 输入时同步高亮快捷按钮
        findViewById<EditText>(R.id.et_capacity).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A null sequence is treated as empty, which matches no button and resets all
                // four.
                highlightQuickBtn(s?.toString() ?: "")
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * 根据当前 EditText 内容高亮对应的快捷按钮
     */
    private fun highlightQuickBtn(value: String) {
        val normalBg = getDrawable(R.drawable.bg_quick_capacity)
        val selectedBg = getDrawable(R.drawable.bg_drink_type_tag_selected)
        val btnMap = mapOf(
            R.id.btn_quick_100 to "100",
            R.id.btn_quick_200 to "200",
            R.id.btn_quick_300 to "300",
            R.id.btn_quick_500 to "500"
        )
        // The comparison is on the exact string, so 100 highlights its button but 0100 or text
        // with spaces highlights none. Every button is repainted on each change.
        btnMap.forEach { (id, cap) ->
            val btn = findViewById<TextView>(id)
            val isSelected = value == cap
            btn.background = if (isSelected) selectedBg else normalBg
            btn.setTextColor(if (isSelected) 0xFFFFFFFF.toInt() else Color.parseColor("#5B9BD5"))
        }
    }

    /**
     * 加载用户饮品类型列表，加载完成后构建标签视图
     */
    private fun loadDrinkTypes() {
        scope.launch {
            try {
                // If this throws, no tags are built and the placeholder shows a failure text, so
                // selectedTypeId remains -1.
                val types = repository.getDrinkTypes(this@AddDrinkActivity)
                drinkTypes.clear()
                drinkTypes.addAll(types)
                Log.d(TAG, "加载了 ${drinkTypes.size} 种饮品类型, names=${drinkTypes.map { it.name }}")
                buildTypeTags()
            } catch (e: Exception) {
                Log.e(TAG, "加载饮品类型失败: ${e.message}", e)
                findViewById<TextView>(R.id.tv_type_placeholder)?.text = "加载失败，请重试"
            }
        }
    }

    /**
     * 动态构建饮品类型标签按钮（自动换行）
     * 每行结束后自动创建新行，标签逐个追加，默认选中第一个
     */
    private fun buildTypeTags() {
        val container = findViewById<LinearLayout>(R.id.ll_drink_types)
        // 移除占位文本
        container.removeView(findViewById<TextView>(R.id.tv_type_placeholder))

        if (drinkTypes.isEmpty()) {
            val emptyText = TextView(this).apply {
                text = "暂无饮品类型"
                setTextColor(Color.parseColor("#AAAAAA"))
                textSize = 13f
            }
            container.addView(emptyText)
            return
        }

        // 设置父容器为纵向，内部用横向 LinearLayout 作为每行
        container.orientation = LinearLayout.VERTICAL

        val dialogWidth = (resources.displayMetrics.widthPixels * 0.95).toInt()
        // Subtracts 12dp and 16dp from each side. For example, at density 3 on a 1080 px screen
        // this gives 1026 - 72 - 96 = 858 px for each row.
        val availableWidth = dialogWidth - dpToPx(12) * 2 - dpToPx(16) * 2
        var currentRow: LinearLayout? = null
        var currentRowWidth = 0
        val margin = dpToPx(6)
        val paddingH = dpToPx(14) * 2
        val minTagWidth = dpToPx(56)

        val textPaint = Paint().apply {
            // Converts 13sp to pixels, so scaledDensity 3 gives 39 px and measured text widths
            // follow the user's font scale.
            textSize = resources.displayMetrics.scaledDensity * 13
        }

        for ((index, type) in drinkTypes.withIndex()) {
            val name = type.name ?: "饮品"
            val measuredWidth = textPaint.measureText(name).toInt()
            // Estimates the room a tag takes: text width plus 14dp padding per side, at least
            // 56dp, plus a 6dp margin. At density 3, a name 60 px wide gives max(144, 168) + 18 =
            // 186 px. Four such tags (744) fit in 858 px, and a fifth (930) starts a new row.
            val tagWidth = maxOf(measuredWidth + paddingH, minTagWidth) + margin

            // 当前行放不下，换行创建新行
            if (currentRow == null || currentRowWidth + tagWidth > availableWidth) {
                // A tag wider than the whole row still gets placed, because a new row starts at
                // width 0 and the tag is added to it regardless.
                currentRow = LinearLayout(this).apply {
                    orientation = LinearLayout.HORIZONTAL
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        // The 8dp gap applies only when the container already holds a row, so it
                        // appears above every row after the first.
                        topMargin = if (container.childCount > 0) dpToPx(8) else 0
                    }
                }
                container.addView(currentRow)
                currentRowWidth = 0
            }

            // Inflated with the row as parent but not attached, so LinearLayout params apply; the
            // view is added a few steps later.
            val tagView = layoutInflater.inflate(R.layout.item_drink_type_tag, currentRow, false) as TextView
            tagView.text = name
            // This stored id is not read here; selection uses the type captured by the click
            // listener.
            tagView.tag = type.id
            tagView.setOnClickListener { onTypeSelected(tagView, type) }

            currentRow.addView(tagView)
            currentRowWidth += tagWidth

            // 默认选中第一个
            if (index == 0) {
                onTypeSelected(tagView, type)
            }
        }
    }

    /**
     * dp 转 px 工具方法
     */
    private fun dpToPx(dp: Int): Int {
        // Rounds to the nearest pixel. For example, 12dp at density 2.75 is 33.0 + 0.5, which
        // gives 33 px.
        return (dp * resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * 处理饮品类型标签选中状态切换
     *
     * @param view 被点击的标签视图
     * @param type 被选中的饮品类型数据
     */
    private fun onTypeSelected(view: TextView, type: DrinkType) {
        // 取消上一个选中标签
        selectedTypeView?.let {
            // The previous tag is restored first, so re-tapping the same tag resets it and then
            // reselects it, and it ends up selected.
            it.background = getDrawable(R.drawable.bg_drink_type_tag)
            it.setTextColor(Color.parseColor("#888888"))
        }
        // 选中当前标签
        view.background = getDrawable(R.drawable.bg_drink_type_tag_selected)
        view.setTextColor(0xFFFFFFFF.toInt())
        selectedTypeView = view
        // saveDrinkLog sends this id, not the view.
        selectedTypeId = type.id
        Log.d(TAG, "选中饮品类型: ${type.name} (id=${type.id})")
    }

    /**
     * 保存喝水记录
     *
     * 校验输入后，异步调用 repository.saveDrinkLog 保存。
     * 保存成功后刷新所有小组件并关闭弹窗
     */
    private fun saveDrinkLog() {
        // The text is trimmed, so " 200 " passes the checks as 200.
        val capacityStr = findViewById<EditText>(R.id.et_capacity).text.toString().trim()

        // 校验饮品类型
        if (selectedTypeId == -1) {
            Toast.makeText(this, "请选择饮品类型", Toast.LENGTH_SHORT).show()
            return
        }

        // 校验喝水量非空
        if (capacityStr.isEmpty()) {
            Toast.makeText(this, "请输入喝水量", Toast.LENGTH_SHORT).show()
            return
        }

        // 校验喝水量为正整数
        val capacity = capacityStr.toIntOrNull()
        // Zero, negative and non-numeric text such as 2.5 are rejected. The parsed value is sent
        // back as text, so 0200 is saved as 200.
        if (capacity == null || capacity <= 0) {
            Toast.makeText(this, "请输入有效的喝水量", Toast.LENGTH_SHORT).show()
            return
        }

        // 获取当前日期（格式 yyyy-MM-dd）
        val calendar = Calendar.getInstance()
        // Calendar.MONTH is zero-based, hence the +1. The date uses the device's default time zone
        // at the moment save is tapped.
        val date = String.format("%04d-%02d-%02d",
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH))

        // 异步保存；保存期间按钮不可点，不会重复保存
        val btnSave = findViewById<TextView>(R.id.btn_save)
        btnSave.isEnabled = false
        scope.launch {
            try {
                val result = repository.saveDrinkLog(
                    this@AddDrinkActivity,
                    selectedTypeId,
                    capacity.toString(),
                    date
                )
                // Only code 200 counts as saved; a null result or any other code is a failure and
                // the dialog stays open for a retry.
                if (result?.code == 200) {
                    Toast.makeText(this@AddDrinkActivity, "保存成功", Toast.LENGTH_SHORT).show()
                    // refreshWidget catches its own errors, so a failed widget refresh still lets
                    // the dialog close.
                    refreshWidget()
                    finish()
                } else {
                    Toast.makeText(this@AddDrinkActivity, "保存失败", Toast.LENGTH_SHORT).show()
                    btnSave.isEnabled = true
                }
            } catch (e: Exception) {
                Log.e(TAG, "保存失败: ${e.message}", e)
                // The button is re-enabled on every failure path so the user can try again.
                Toast.makeText(this@AddDrinkActivity, "保存失败: ${e.message}", Toast.LENGTH_SHORT).show()
                btnSave.isEnabled = true
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    /**
     * 刷新所有小组件实例，使新记录立即生效
     */
    private fun refreshWidget() {
        try {
            // Finds every placed DrinkWidget instance. With none placed, the loop does nothing and
            // the log reports 0.
            val appWidgetManager = AppWidgetManager.getInstance(this)
            val componentName = ComponentName(this, DrinkWidget::class.java)
            val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)
            for (id in appWidgetIds) {
                DrinkWidget.updateWidget(this, appWidgetManager, id)
            }
            Log.d(TAG, "刷新了 ${appWidgetIds.size} 个小组件")
        } catch (e: Exception) {
            Log.e(TAG, "刷新小组件失败: ${e.message}", e)
        }
    }
}
