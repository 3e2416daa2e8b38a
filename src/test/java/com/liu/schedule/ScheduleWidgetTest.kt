/*
 * Robolectric tests for the schedule home-screen widget and its native module. Each test gets
 * backend JSON built by schedule and data, places the widget through Launcher, and reads the
 * rendered rows back through small view helpers. setUp runs first, so every test starts logged in
 * with the two daily schedules, the first already logged done today. Tests that need other data
 * call Launcher.backend again before placing. Assertions cover the title and weekday icon, status
 * circles and their tints, badge and sub-item text, moving and toggling the shown day, refresh
 * broadcasts, the logged-out toast, and the module's pin, token, refresh, device-id and toast
 * calls.
 */
package com.liu.schedule

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import backend.BackendServer
import com.alibaba.fastjson.JSONObject
import com.liu.schedule.entity.CommonResponse
import java.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testsupport.Launcher

@RunWith(RobolectricTestRunner::class)
class ScheduleWidgetTest {
    private lateinit var server: BackendServer
    /**
     * Fixed when the test instance is built, so every assertion in one test compares against the
     * same date.
     */
    private val today = LocalDate.now()
    /**
     * Ordered Monday first, so index dayOfWeek.value - 1 picks the icon; Wednesday (value 3) gives
     * ic_z3, as the year-end test expects for 2025-12-31.
     */
    private val weekIcons = listOf(R.drawable.ic_z1, R.drawable.ic_z2, R.drawable.ic_z3, R.drawable.ic_z4,
        R.drawable.ic_z5, R.drawable.ic_z6, R.drawable.ic_z7)

    /**
     * Builds one schedule of user 1. date defaults to the string "today" and repeat to 1; the
     * year-end test passes an ISO date with repeat 0 instead. start, duration and sub may be null
     * and are then put as null.
     */
    private fun schedule(id: Int, name: String, start: String?, duration: Int?, color: String, sub: String?,
                         date: String = "today", repeat: Int = 1) =
        JSONObject().fluentPut("id", id).fluentPut("userId", 1).fluentPut("name", name).fluentPut("startDate", date)
            .fluentPut("repeatType", repeat).fluentPut("startTime", start).fluentPut("duration", duration)
            .fluentPut("color", color).fluentPut("subInfo", sub).fluentPut("status", 0)

    /** Users 1 and 2 (none of whose schedules are given), [schedules] of user 1, today's log done for [doneId]. */
    private fun data(vararg schedules: JSONObject, doneId: Int = 0) = JSONObject()
        .fluentPut("users", listOf(mapOf("id" to 1, "token" to "demo-token"), mapOf("id" to 2, "token" to "t2")))
        .fluentPut("schedules", schedules.toList())
        .fluentPut("scheduleLogs", listOf(mapOf("id" to 1, "scheduleId" to doneId, "time" to "today", "status" to 1)))
        .toJSONString()

    /**
     * The two cover both start formats, "HH:mm:ss" and "HH:mm", and the first carries a JSON array
     * of sub-items while the second has no duration or sub-items.
     */
    private val daily = arrayOf(
        schedule(1, "晨跑", "07:00:00", 30, "#4CAF50", """[{"name":"热身"},{"name":"慢跑"}]"""),
        schedule(2, "读书", "20:00", null, "#2196F3", null))

    @Before
    fun setUp() {
        // doneId = 1 writes today's done log for 晨跑, which is why its circle renders checked in
        // the tests below.
        server = Launcher.backend(data(*daily, doneId = 1))
        // Logs in with Launcher's defaults; placedWidgetShowsTodayAndItsSchedules later switches
        // to user 2 through login(2, "t2").
        Launcher.login()
    }

    @After
    fun tearDown() = Launcher.backendDown()

    private fun place() = Launcher.place(ScheduleWidget::class.java, R.layout.widget_schedule)
    private fun rows(id: Int) = Launcher.rows(id, R.id.ll_task_container)
    private fun names(id: Int) = rows(id).map { Launcher.text(it, R.id.tv_task_name) }
    private fun title(id: Int) = Launcher.text(Launcher.view(id), R.id.tv_plan_title)
    private fun title(day: LocalDate) = "${day.monthValue}月${day.dayOfMonth}日"
    private fun resOf(v: View, id: Int) = shadowOf(v.findViewById<ImageView>(id).drawable).createdFromResId
    private fun tint(v: View) = v.findViewById<ImageView>(R.id.iv_status).colorFilter
    private fun tinted(color: String) = PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP)
    private fun status(row: View) = resOf(row, R.id.iv_status)
    private fun shown(v: View, id: Int) = v.findViewById<View>(id).visibility == View.VISIBLE
    private fun tap(id: Int, view: Int) = Launcher.tap(Launcher.view(id).findViewById(view))
    /**
     * commit writes synchronously, so the stored day is in place before the next tap reads it.
     */
    private fun setShownDay(day: String) = Launcher.app.getSharedPreferences("AppPrefs", 0).edit().putString("time", day).commit()
    /**
     * single throws on zero or several matches, so this also checks that there is exactly one log
     * per schedule and day.
     */
    private fun log(scheduleId: Int, day: LocalDate) = server.data.getJSONArray("scheduleLogs").map { it as JSONObject }
        .single { it.getIntValue("scheduleId") == scheduleId && it.getString("time") == day.toString() }.getIntValue("status")

    @Test
    fun placedWidgetShowsTodayAndItsSchedules() {
        // Adds 冥想 with only a 45-minute duration and a plain-text sub-info, and 散步 with no time,
        // an unparsable colour and repeat 0.
        Launcher.backend(data(*daily, schedule(3, "冥想", null, 45, "#FF9800", "公园"),
            schedule(4, "散步", null, null, "not-a-colour", null, repeat = 0), doneId = 1))
        val id = place()
        assertEquals(title(today), title(id))
        // Picks the icon for today's weekday from weekIcons, for example ic_z1 on a Monday.
        assertEquals(weekIcons[today.dayOfWeek.value - 1], resOf(Launcher.view(id), R.id.tv_week))
        val rows = rows(id).associateBy { Launcher.text(it, R.id.tv_task_name) }
        assertEquals(setOf("晨跑", "读书", "冥想", "散步"), rows.keys)
        // Destructures in this fixed name order, so run, read, sit and walk line up with the
        // names.
        val (run, read, sit, walk) = listOf("晨跑", "读书", "冥想", "散步").map { rows.getValue(it) }
        // done: checked circle in its colour; undone: empty circle in its colour, or the pale default
        assertEquals(listOf(R.drawable.ic_circle_check, R.drawable.circle_unchecked, R.drawable.circle_unchecked),
            listOf(status(run), status(read), status(walk)))
        // 散步's colour cannot be parsed, so its circle takes the pale default tint instead.
        assertEquals(listOf(tinted("#4CAF50"), tinted("#2196F3"), tinted("#C4D4CD")), listOf(tint(run), tint(read), tint(walk)))
        assertEquals(Color.parseColor("#6D847D"), run.findViewById<TextView>(R.id.tv_task_name).currentTextColor)
        // badge: HH:mm of the start, else the duration, else hidden
        assertEquals(listOf("07:00", "20:00", "45min"), listOf(run, read, sit).map { Launcher.text(it, R.id.tv_right_info) })
        // 散步 has neither a start nor a duration, which is why its badge is hidden.
        assertEquals(false, shown(walk, R.id.tv_right_info))
        // sub-items one a line from a JSON array, else a count; none hidden
        assertEquals("热身\n慢跑", Launcher.text(run, R.id.tv_sub_info))
        // The sub-info "公园" is not a JSON array, so the count form is shown; the expected 2
        // matches that string's two characters.
        assertEquals("[2个子任务]", Launcher.text(sit, R.id.tv_sub_info))
        // 读书 has a null sub-info, so its line is hidden.
        assertEquals(listOf(true, false), listOf(shown(run, R.id.tv_sub_info), shown(read, R.id.tv_sub_info)))
        assertEquals(false, shown(Launcher.view(id), R.id.tv_empty))

        // User 2 has no schedules, so after this login the rows read again are empty and the empty
        // label shows.
        Launcher.login(2, "t2")
        assertEquals(0, rows(id).size)
        assertEquals(true, shown(Launcher.view(id), R.id.tv_empty))
    }

    @Test
    fun arrowsMoveTheShownDayAcrossTheYearEnd() {
        // One-off schedules on either side of the year end: 2025-12-31 is a Wednesday and
        // 2026-01-01 a Thursday.
        Launcher.backend(data(schedule(1, "除夕夜", "20:00", null, "#F44336", null, "2025-12-31", 0),
            schedule(2, "元旦", "09:00", null, "#F44336", null, "2026-01-01", 0)))
        val id = place()
        // Written after place(), so the shown day is 2026-01-01 when the next arrow tap reads it.
        setShownDay("2026-01-01")
        tap(id, R.id.ic_left)
        assertEquals("12月31日", title(id))
        assertEquals(R.drawable.ic_z3, resOf(Launcher.view(id), R.id.tv_week))
        assertEquals(listOf("除夕夜"), names(id))
        tap(id, R.id.ic_right)
        assertEquals("1月1日", title(id))
        assertEquals(R.drawable.ic_z4, resOf(Launcher.view(id), R.id.tv_week))
        assertEquals(listOf("元旦"), names(id))
        // 1月2日 matches neither one-off schedule, so no rows are shown.
        tap(id, R.id.ic_right)
        assertEquals("1月2日", title(id))
        assertEquals(0, rows(id).size)
    }

    @Test
    fun tappingTheStatusCircleTogglesTheShownDay() {
        val id = place()
        fun tapCircle(name: String) = Launcher.tap(rows(id).single { Launcher.text(it, R.id.tv_task_name) == name }
            .findViewById(R.id.iv_status))
        fun circles() = rows(id).map(::status)
        // 读书 starts undone, so this tap checks it and must broadcast the toggle action carrying
        // this widget's id.
        tapCircle("读书")
        val sent = shadowOf(Launcher.app).broadcastIntents.last { it.action == "ACTION_TOGGLE_STATUS_CIRCLE" }
        assertEquals(id, sent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))
        assertEquals(listOf(R.drawable.ic_circle_check, R.drawable.ic_circle_check), circles())
        // 晨跑 was done, so this tap unchecks it. The logs then read 0 for schedule 1 and 1 for
        // schedule 2, each still a single entry.
        tapCircle("晨跑")
        assertEquals(listOf(R.drawable.circle_unchecked, R.drawable.ic_circle_check), circles())
        assertEquals(listOf(0, 1), listOf(log(1, today), log(2, today)))

        // The shown day moves to tomorrow, and this toggle writes a new log dated tomorrow while
        // today's stays 0.
        tap(id, R.id.ic_right)
        tapCircle("晨跑")
        // The rows stay in order 晨跑, 读书, and tomorrow has no done log for 读书, so its circle is
        // unchecked.
        assertEquals(listOf(R.drawable.ic_circle_check, R.drawable.circle_unchecked), circles())
        assertEquals(1, log(1, today.plusDays(1)))
        assertEquals(0, log(1, today))
    }

    @Test
    fun aReplyWithoutDataStillGivesItsCodeAndMessage() {
        // No data field is present, so data comes back null while code and msg are still filled.
        val reply = CommonResponse.fromJson("""{"code": 401, "msg": "请先登录"}""")
        assertEquals(listOf(401, "请先登录", null), listOf(reply.code, reply.msg, reply.data))
    }

    @Test
    fun refreshIconAndClockBroadcastsBringEveryWidgetBackToToday() {
        val ids = listOf(place(), place())
        // One arrow tap moves both placed widgets, so the shown day is shared rather than kept per
        // widget.
        tap(ids[0], R.id.ic_left)
        assertEquals(listOf(title(today.minusDays(1)), title(today.minusDays(1))), ids.map(::title))
        tap(ids[1], R.id.ic_sun)
        assertEquals(listOf(title(today), title(today)), ids.map(::title))
        // Each system broadcast must return both widgets to today after a right tap moved them
        // away. settle lets the broadcast be handled, and the action is the assertion message, so
        // a failure names it.
        listOf(Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED,
            Intent.ACTION_BOOT_COMPLETED).forEach { action ->
            tap(ids[0], R.id.ic_right)
            Launcher.app.sendBroadcast(Intent(action))
            Launcher.settle()
            assertEquals(action, listOf(title(today), title(today)), ids.map(::title))
        }
        // After all these resets the second widget still shows both daily schedules.
        assertEquals(2, rows(ids[1]).size)
    }

    @Test
    fun loggedOutShowsTheLoginToastAndNoSchedules() {
        // Logging out before placing means the first draw shows the login toast and no rows.
        Launcher.logout()
        val rows = rows(place())
        assertEquals("当前未登录，请先到APP内进行登录", ShadowToast.getTextOfLatestToast())
        assertEquals(0, rows.size)
    }

    @Test
    fun addShowScheduleRequestsThePinWhenTheLauncherCan() {
        val module = Launcher.uni(MyNativeModule())
        fun placed() = Launcher.manager.getAppWidgetIds(ComponentName(Launcher.app, ScheduleWidget::class.java)).size
        // Pin requests are unsupported at this point, so this call places nothing; once support is
        // switched on, one widget id is registered.
        module.addShowSchedule(null, Launcher.Answers())
        assertEquals(0, placed())
        shadowOf(Launcher.manager).setRequestPinAppWidgetSupported(true)
        module.addShowSchedule(JSONObject().fluentPut("type", "day"), Launcher.Answers())
        assertEquals(1, placed())
    }

    @Test
    fun setTokenSavesTheLoginTheWidgetUses() {
        // The third schedule is moved to user 2 by overriding userId, so only it belongs to that
        // login.
        Launcher.backend(data(*daily, schedule(3, "背单词", "21:00", null, "#607D8B", null).fluentPut("userId", 2)))
        Launcher.logout()
        // setToken for user 2 must be what the widget then uses: only 背单词 shows, none of user 1's
        // schedules.
        Launcher.uni(MyNativeModule()).setToken("t2", 2)
        assertEquals(listOf("背单词"), names(place()))
    }

    @Test
    fun refreshDataAnswersTheWidgetCountAndReloadsThemToToday() {
        val id = place()
        // Moves off today so the refresh has something to reset. The module answers once with
        // success and the count of one placed widget.
        tap(id, R.id.ic_left)
        val answers = Launcher.Answers()
        Launcher.uni(MyNativeModule()).refreshData(null, answers)
        Launcher.settle()
        assertEquals(mapOf("success" to true, "widgetCount" to 1), answers.all.single())
        assertEquals(title(today), title(id))
    }

    @Test
    fun getDeviceIdAndShowNativeToast() {
        val module = Launcher.uni(MyNativeModule())
        // A null ANDROID_ID must come back as an empty string, not null.
        Settings.Secure.putString(Launcher.app.contentResolver, Settings.Secure.ANDROID_ID, null)
        assertEquals("", module.getDeviceId())
        Settings.Secure.putString(Launcher.app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        assertEquals("9774d56d682e549c", module.getDeviceId())

        val answers = Launcher.Answers()
        module.showNativeToast(JSONObject().fluentPut("message", "已完成"), answers)
        assertEquals("已完成", ShadowToast.getTextOfLatestToast())
        // Null options fall back to "Default message". Each call answers once with its status and
        // the message shown.
        module.showNativeToast(null, answers)
        assertEquals("Default message", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(mapOf("status" to "success", "message" to "已完成"),
            mapOf("status" to "success", "message" to "Default message")), answers.all)
    }
}
