package com.talvalor.calendarlibrary

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.appwidget.AppWidgetManager
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.talvalor.calendarlibrary.entity.CommonResponse
import com.talvalor.calendarlibrary.service.CalendarWidgetReceiver
import java.io.File
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.temporal.ChronoUnit
import java.time.temporal.TemporalAdjusters
import java.util.Calendar
import java.util.GregorianCalendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import testsupport.Launcher
import testsupport.LauncherWithPartialUpdates

@RunWith(RobolectricTestRunner::class)
class CalendarWidgetTest {
    private val today = LocalDate.now()
    /**
     * Indexed by monthValue - 1 to build the expected header; shownMonth reverses this with
     * indexOf + 1.
     */
    private val months = listOf("一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月")
    /**
     * A getter, so each use fetches the preferences that hold current_month, selected_date and
     * mode in the tests below.
     */
    private val widgetPrefs get() = Launcher.app.getSharedPreferences("calendar_widget", 0)

    @Before
    fun start() {
        // Cleared so each test's assertions on partial updates see only what that test caused.
        LauncherWithPartialUpdates.changed.clear()
        Launcher.backend()
        Launcher.login()
    }

    private fun place() = Launcher.place(CalendarWidget::class.java, R.layout.widget_calendar)

    /**
     * 2026-12-01 is a Tuesday, so December 2026's grid starts on Monday 2026-11-30.
     */
    private fun gridStart(month: YearMonth) = month.atDay(1).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))

    /**
     * The index is the day count from gridStart. In January 2027's grid, which starts 2026-12-28,
     * 2027-01-01 is index 4.
     */
    private fun cell(cells: List<View>, month: YearMonth, day: LocalDate) = cells[ChronoUnit.DAYS.between(gridStart(month), day).toInt()]

    private fun shown(view: View, id: Int) = view.findViewById<View>(id).visibility == View.VISIBLE

    private fun solarColor(cell: View) = cell.findViewById<TextView>(R.id.tv_solar).currentTextColor

    private fun bordered(cell: View) = shadowOf(cell.background).createdFromResId == R.drawable.bg_selected_border

    /**
     * Joins a row's content and date with a space, for example "提交周报 18:00".
     */
    private fun todo(row: View) = Launcher.text(row, R.id.tv_todo_content) + " " + Launcher.text(row, R.id.tv_todo_date)

    private fun todos(widget: Int) = Launcher.rows(widget, R.id.lv_todo).map(::todo)

    private fun press(widget: Int, id: Int) = Launcher.tap(Launcher.view(widget).findViewById(id))

    private fun label(widget: Int) = Launcher.text(Launcher.view(widget), R.id.tv_selected_date)

    /**
     * Gives "year month-name", for example "2026 十二月"; shownMonth parses this format back.
     */
    private fun header(widget: Int) = Launcher.view(widget).let { Launcher.text(it, R.id.tv_year) + " " + Launcher.text(it, R.id.tv_month) }

    @Test
    fun placedShowsMonthGridAndTheDaysTodos() {
        // data.json's shifts (today 早班, today+2 休) and two more days of this month: a holiday and a rest day.
        val holiday = today.withDayOfMonth(if (today.dayOfMonth > 14) 3 else 20)
        val data = JSON.parseObject(File("stubs/backend/data.json").readText())
        // Type 2 with lunarDay 初一 is expected to render as a 假 mark. The next day's type 1 is
        // expected to render as 休.
        data.getJSONArray("calendarDays").add(mapOf("date" to "$holiday", "lunarDay" to "初一", "type" to 2))
        data.getJSONArray("calendarDays").add(mapOf("date" to "${holiday.plusDays(1)}", "type" to 1))
        Launcher.backend(data.toJSONString())
        val widget = place()
        assertEquals("${today.year} ${months[today.monthValue - 1]}", header(widget))
        assertEquals("今天", label(widget))

        val month = YearMonth.from(today)
        val cells = Launcher.rows(widget, R.id.gv_calendar)
        val gridEnd = month.atEndOfMonth().with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY))
        // The cell count is whole weeks. December 2026 runs from 2026-11-30 to 2027-01-03, which
        // is 35 cells.
        assertEquals(ChronoUnit.DAYS.between(gridStart(month), gridEnd) + 1, cells.size.toLong())
        val todayCell = cell(cells, month, today)
        assertEquals("${today.dayOfMonth}", Launcher.text(todayCell, R.id.tv_solar))
        // Today is selected on placing, so its cell is blue and bordered.
        assertTrue(solarColor(todayCell) == Color.parseColor("#2196F3") && bordered(todayCell))
        assertEquals("早班", Launcher.text(todayCell, R.id.shiftName))
        // Today carries a shift, so the work label shows and no rest mark does.
        assertTrue(shown(todayCell, R.id.tv_rest_work) && !shown(todayCell, R.id.tv_rest_mark))

        val holidayCell = cell(cells, month, holiday)
        assertEquals(listOf("${holiday.dayOfMonth}", "初一", "假"), listOf(R.id.tv_solar, R.id.tv_lunar, R.id.tv_rest_mark).map { Launcher.text(holidayCell, it) })
        // A holiday that is not selected keeps black text and no border.
        assertTrue(shown(holidayCell, R.id.tv_rest_mark) && !bordered(holidayCell) && solarColor(holidayCell) == Color.BLACK)
        val restCell = cell(cells, month, holiday.plusDays(1))
        assertEquals("休", Launcher.text(restCell, R.id.tv_rest_mark))
        assertTrue(shown(restCell, R.id.tv_rest_mark) && !shown(restCell, R.id.tv_rest_work))

        assertEquals(listOf("提交周报 18:00" to R.drawable.bg_todo_dot_red, "整理房间 20:00" to R.drawable.bg_todo_dot_orange),
            Launcher.rows(widget, R.id.lv_todo).map { todo(it) to shadowOf(it.findViewById<ImageView>(R.id.tv_todo_point).drawable).createdFromResId })
        // The login's token is a credential: it stays out of the device log.
        assertTrue(ShadowLog.getLogs().none { "demo-token" in it.msg })
    }

    private fun shownMonth(widget: Int) = header(widget).split(" ").let { YearMonth.of(it[0].toInt(), months.indexOf(it[1]) + 1) }

    /** Taps [day]'s cell in the grid, stepping to the next month first when the shown one ends before it. */
    private fun tapDay(widget: Int, day: LocalDate) {
        // Only steps forward: if the day lies past the shown grid it presses next and retries with
        // the new month's grid. A day before the grid start gives a negative index, which cells
        // cannot satisfy.
        val index = ChronoUnit.DAYS.between(gridStart(shownMonth(widget)), day).toInt()
        val cells = Launcher.rows(widget, R.id.gv_calendar)
        if (index < cells.size) return Launcher.tap(cells[index])
        press(widget, R.id.btn_next_month)
        tapDay(widget, day)
    }

    @Test
    fun prevAndNextStepTheMonthAcrossYearEnds() {
        // The stored month decides which month the widget opens on.
        widgetPrefs.edit().putString("current_month", "2026-12").commit()
        val widget = place()
        assertEquals("2026 十二月", header(widget))
        press(widget, R.id.btn_next_month)
        assertEquals("2027 一月", header(widget))
        val january = YearMonth.of(2027, 1)
        val cells = Launcher.rows(widget, R.id.gv_calendar)
        val newYear = cell(cells, january, LocalDate.of(2027, 1, 1))
        assertEquals(listOf("1", "元旦", "假"), listOf(R.id.tv_solar, R.id.tv_lunar, R.id.tv_rest_mark).map { Launcher.text(newYear, it) })
        // In January 2027's grid, 2026-12-28 to 12-31 belong to the previous month and must be
        // grey. Today is filtered out because its cell is coloured differently.
        assertTrue((28..31).map { LocalDate.of(2026, 12, it) }.filter { it != today }
            .all { solarColor(cell(cells, january, it)) == Color.parseColor("#CCCCCC") })
        press(widget, R.id.btn_prev_month)
        press(widget, R.id.btn_prev_month)
        assertEquals("2026 十一月", header(widget))
        val november = Launcher.rows(widget, R.id.gv_calendar)
        // November 2026's grid runs from Monday 2026-10-26 to Sunday 2026-12-06, hence the first
        // and last labels.
        assertEquals(listOf("26", "6"), listOf(november.first(), november.last()).map { Launcher.text(it, R.id.tv_solar) })
    }

    @Test
    fun onADayAShortStoredMonthLacksItStaysAndPrevAndNextStepOneMonth() {
        // The device's date is 2027-01-31, a day that February lacks.
        Mockito.mockStatic(Calendar::class.java, Mockito.CALLS_REAL_METHODS).use { clock ->
            clock.`when`<Calendar> { Calendar.getInstance() }.thenAnswer { GregorianCalendar(2027, Calendar.JANUARY, 31) }
            widgetPrefs.edit().putString("current_month", "2027-02").commit()
            val widget = place()
            assertEquals("2027 二月", header(widget))
            press(widget, R.id.btn_prev_month)
            assertEquals("2027 一月", header(widget))
            press(widget, R.id.btn_next_month)
            assertEquals("2027 二月", header(widget))
            press(widget, R.id.btn_next_month)
            assertEquals("2027 三月", header(widget))
            // Navigation is persisted, so the last shown month is stored back as "2027-03".
            assertEquals("2027-03", widgetPrefs.getString("current_month", null))
        }
    }

    @Test
    fun aReplyWithoutDataStillGivesItsCodeAndMessage() {
        val reply = CommonResponse.fromJson("""{"code": 401, "msg": "请先登录"}""")
        assertEquals(listOf(401, "请先登录", null), listOf(reply.code, reply.msg, reply.data))
    }

    @Test
    fun lunarLineNamesTheDayOrOnItsFirstDayTheLunarMonth() {
        // Stores the day's month, then places a new widget so the grid is drawn for that month
        // before the cell is read.
        fun lunar(day: LocalDate): String {
            widgetPrefs.edit().putString("current_month", "${YearMonth.from(day)}").commit()
            return Launcher.text(cell(Launcher.rows(place(), R.id.gv_calendar), YearMonth.from(day), day), R.id.tv_lunar)
        }
        // The first day of a lunar month shows the month name, other days their lunar day.
        // 2025-07-24 and 2025-07-25 check the last day of one month against the start of a leap
        // month.
        assertEquals(listOf("冬月", "初十", "十五", "闰六月", "三十"),
            listOf("2026-12-09", "2026-12-18", "2026-12-23", "2025-07-25", "2025-07-24").map { lunar(LocalDate.parse(it)) })
    }

    @Test
    fun tappingADaySelectsItAndTheLabelAndTodosFollow() {
        val widget = place()
        tapDay(widget, today.plusDays(1))
        assertEquals("明天", label(widget))
        assertEquals(listOf("回复邮件 09:00"), todos(widget))
        val later = today.plusDays(2)
        tapDay(widget, later)
        // Days other than today and tomorrow show the ISO date without its year; 2026-03-07
        // becomes "03-07".
        assertEquals(later.toString().substring(5), label(widget))
        assertEquals(listOf("看一部电影 21:00"), todos(widget))
        // The border moves to the newly selected cell.
        assertTrue(bordered(cell(Launcher.rows(widget, R.id.gv_calendar), shownMonth(widget), later)))
    }

    @Test
    fun tappingATodoMarksItDoneOnTheShownDayAndItLeavesTheList() {
        val server = Launcher.backend()
        val widget = place()
        // Reads the newest matterDays entry as matterId, date and status.
        fun lastMark() = server.data.getJSONArray("matterDays").let { it.getJSONObject(it.size - 1) }
            .let { listOf(it.getLong("matterId"), it.getString("time"), it.getInteger("status")) }
        val rows = Launcher.rows(widget, R.id.lv_todo)
        // Cleared after place(), so only the tap's own redraw is recorded.
        LauncherWithPartialUpdates.changed.clear()
        Launcher.tap(rows[0])
        assertTrue(Launcher.wentAsyncAndFinished(CalendarWidgetReceiver::class.java))
        assertEquals(listOf(widget to R.id.lv_todo), LauncherWithPartialUpdates.changed)
        assertEquals(listOf(1L, "$today", 1), lastMark())
        assertEquals(listOf("整理房间 20:00"), todos(widget))

        tapDay(widget, today.plusDays(1))
        Launcher.tap(Launcher.rows(widget, R.id.lv_todo)[0])
        assertEquals(listOf(3L, "${today.plusDays(1)}", 1), lastMark())
        assertEquals(emptyList<String>(), todos(widget))
    }

    @Test
    fun addButtonOpensTheAddScreenOnTheSelectedDateAndSavingAddsTheTodo() {
        val widget = place()
        val day = today.plusDays(1)
        tapDay(widget, day)
        press(widget, R.id.btn_add_event)
        val started = shadowOf(Launcher.app).nextStartedActivity
        assertEquals(AddMatterActivity::class.java.name, started.component!!.className)
        // Built from the started intent, so whatever the widget put in it reaches the screen.
        val activity = Robolectric.buildActivity(AddMatterActivity::class.java, started).setup().get()
        val date = activity.findViewById<TextView>(R.id.et_matter_date)
        // The date field starts with the selected day followed by a space, leaving room for the
        // time.
        assertTrue(date.text.startsWith("$day "))

        // Saving with an empty title shows a toast and keeps the screen open.
        activity.findViewById<TextView>(R.id.btn_save).performClick()
        assertEquals("请输入待办名称", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)

        date.performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            updateDate(day.year, day.monthValue - 1, day.dayOfMonth)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Idling the main looper lets the date dialog's callback open the time dialog before it is
        // fetched.
        ShadowLooper.idleMainLooper()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            updateTime(7, 45)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        ShadowLooper.idleMainLooper()
        // updateTime(7, 45) must render as the zero-padded "07:45".
        assertEquals("$day 07:45", date.text.toString())
        activity.findViewById<EditText>(R.id.et_matter_title).setText("买菜")
        LauncherWithPartialUpdates.changed.clear()
        activity.findViewById<TextView>(R.id.btn_save).performClick()
        Launcher.settle()
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        val refresh = shadowOf(Launcher.app).broadcastIntents.last()
        assertEquals(CalendarWidget.REFRESH_ACTION, refresh.action)
        assertEquals(widget, refresh.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
        assertEquals(listOf(widget to R.id.lv_todo), LauncherWithPartialUpdates.changed)
        assertEquals(listOf("买菜 07:45", "回复邮件 09:00"), todos(widget))
    }

    @Test
    fun loggedOutOrBackendDownShowsTheToastAndEachMonthsOwnCache() {
        val widget = place()
        val month = YearMonth.from(today)
        val online = Launcher.rows(widget, R.id.gv_calendar).size
        val dayTodos = todos(widget)
        assertEquals(2, dayTodos.size)

        Launcher.logout()
        val cells = Launcher.rows(widget, R.id.gv_calendar)
        assertEquals("当前未登录，请先到APP内进行登录", ShadowToast.getTextOfLatestToast())
        assertEquals(online, cells.size)
        assertEquals("早班", Launcher.text(cell(cells, month, today), R.id.shiftName))
        assertEquals(dayTodos, todos(widget))

        Launcher.login()
        // The toast count is reset so the final assertion sees only toasts from navigating while
        // the backend is down.
        Launcher.backendDown()
        ShadowToast.reset()
        press(widget, R.id.btn_next_month)
        // The next month was never cached: no days, rather than this month's under its name.
        assertEquals(0, Launcher.rows(widget, R.id.gv_calendar).size)
        press(widget, R.id.btn_prev_month)
        val cached = Launcher.rows(widget, R.id.gv_calendar)
        assertEquals(online, cached.size)
        assertEquals("早班", Launcher.text(cell(cached, month, today), R.id.shiftName))
        assertEquals(dayTodos, todos(widget))
        // No toast at all is shown while the backend is down and the user is logged in.
        assertEquals(0, ShadowToast.shownToastCount())
    }

    @Test
    fun exchangeTogglesTheModeAndAddEventReloadsTheGrid() {
        val widget = place()
        // Sends the broadcast explicitly to the receiver, adding the widget id only when one is
        // given, then settles.
        fun send(action: String, id: Int?) {
            Launcher.app.sendBroadcast(Intent(action).setClass(Launcher.app, CalendarWidgetReceiver::class.java)
                .apply { id?.let { putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, it) } })
            Launcher.settle()
        }
        LauncherWithPartialUpdates.changed.clear()
        // Without a widget id the mode is left unset.
        send(CalendarWidget.ACTION_EXCHANGE_EVENT, null)
        assertEquals(null, widgetPrefs.getString("mode", null))
        // With an id the mode flips to WEEK and both the grid and the list are redrawn; a second
        // send flips it back to MONTH.
        send(CalendarWidget.ACTION_EXCHANGE_EVENT, widget)
        assertEquals("WEEK", widgetPrefs.getString("mode", null))
        assertEquals(listOf(widget to R.id.gv_calendar, widget to R.id.lv_todo), LauncherWithPartialUpdates.changed)
        send(CalendarWidget.ACTION_EXCHANGE_EVENT, widget)
        assertEquals("MONTH", widgetPrefs.getString("mode", null))
        LauncherWithPartialUpdates.changed.clear()
        // ACTION_ADD_EVENT redraws only the grid.
        send(CalendarWidget.ACTION_ADD_EVENT, widget)
        assertEquals(listOf(widget to R.id.gv_calendar), LauncherWithPartialUpdates.changed)
    }

    @Test
    fun nativeModuleAsksToPinSavesTheLoginAndRedrawsEveryPlacedWidget() {
        val module = Launcher.uni(CalendarNativeModule())
        val answers = Launcher.Answers()
        shadowOf(Launcher.manager).setRequestPinAppWidgetSupported(true)
        // Each call answers with success or failure depending on whether pin requests are
        // supported.
        module.addShowCalendar(JSONObject().fluentPut("type", "month"), answers)
        shadowOf(Launcher.manager).setRequestPinAppWidgetSupported(false)
        module.addShowCalendar(null, answers)
        assertEquals(listOf(mapOf("success" to true, "msg" to "正在请求固定小组件，请查看通知栏确认"),
            mapOf("success" to false, "msg" to "设备不支持固定小组件")), answers.all)

        Launcher.logout()
        module.setToken("demo-token", 1)
        val first = place()
        val second = place()
        assertEquals(2, todos(first).size)
        // selected_date is changed directly in the preferences, and refreshData must redraw every
        // placed widget from it, so both labels read 明天.
        widgetPrefs.edit().putString("selected_date", "${today.plusDays(1)}").commit()
        module.refreshData(null, answers)
        assertEquals(listOf("明天", "明天"), listOf(first, second).map(::label))
    }
}
