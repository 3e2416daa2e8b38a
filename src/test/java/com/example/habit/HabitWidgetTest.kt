/*
 * Robolectric tests of the habit widget against a local backend server. Each test starts the
 * backend with a data file and logs in, places widgets through Launcher, and then reads the
 * header, the row names, the cell texts and the cell background resources. Taps and broadcasts go
 * through HabitWidgetReceiver, and the server's stored habitLogs show what a tap changed. Further
 * tests drive MyNativeModule, the uni-app bridge, for login, refresh, pinning, device id and
 * toasts. Tests share state only through the backend and the login, which setUp starts again and
 * tearDown takes down.
 */
package com.example.habit

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import backend.BackendServer
import com.alibaba.fastjson.JSONObject
import com.example.habit.entity.HabitApiBean
import com.example.habit.entity.HabitCommonBean
import com.example.habit.service.HabitRemoteViewsService
import com.example.habit.service.HabitRepository
import com.example.habit.service.HabitWidgetReceiver
import java.net.URL
import java.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testsupport.Launcher
import uni.UNI5D503AD.Backend

/**
 * Robolectric supplies the framework classes, so widgets, services and broadcasts run on the JVM.
 */
@RunWith(RobolectricTestRunner::class)
class HabitWidgetTest {
    /**
     * Replaced whenever a test starts a backend with its own data, so logs() reads that server.
     */
    private lateinit var server: BackendServer
    private val today = LocalDate.now()
    /**
     * DayOfWeek.value runs from 1 to 7, so on a Wednesday this is 2.
     */
    private val todayCell = today.dayOfWeek.value - 1 // Monday = 0
    /**
     * The seven dates of the current Monday-to-Sunday week, one per cell. On a Wednesday they run
     * from two days back to four days ahead.
     */
    private val week = (0L..6L).map { today.minusDays(todayCell.toLong()).plusDays(it) }
    /**
     * Cell views in row order; the cell at index i shows week[i].
     */
    private val dayIds = listOf(R.id.day1, R.id.day2, R.id.day3, R.id.day4, R.id.day5, R.id.day6, R.id.day7)

    @Before
    fun setUp() {
        server = Launcher.backend()
        Launcher.login()
    }

    @After
    fun tearDown() = Launcher.backendDown()

    /**
     * Places a new HabitWidget and returns its id; the tests read it as drawn right after this
     * call.
     */
    private fun place() = Launcher.place(HabitWidget::class.java, R.layout.widget_habit_layout)
    private fun rows(id: Int) = Launcher.rows(id, R.id.lv_habit)
    /**
     * Habit names in row order, as the list shows them.
     */
    private fun names(id: Int) = rows(id).map { Launcher.text(it, R.id.tv_name) }
    private fun cell(row: View, day: Int) = row.findViewById<TextView>(dayIds[day])
    private fun texts(row: View) = dayIds.indices.map { cell(row, it).text.toString() }
    /**
     * Robolectric records the drawable resource a bitmap was decoded from, so tests compare
     * resource ids, not pixels.
     */
    private fun resOf(d: Any?) = shadowOf((d as BitmapDrawable).bitmap).createdFromResId
    private fun bg(row: View, day: Int) = resOf(cell(row, day).background)
    private fun header(id: Int) = Launcher.text(Launcher.view(id), R.id.tv_date)
    /**
     * Clearing the header lets a later check prove that a redraw happened.
     */
    private fun blankHeader(id: Int) { Launcher.view(id).findViewById<TextView>(R.id.tv_date).text = "" }
    /**
     * The server's stored logs as one string, for comparing before and after.
     */
    private fun logs() = server.data.getJSONArray("habitLogs").toJSONString()

    /**
     * The header text the widget must show. The weekday is the character at todayCell, so Monday
     * takes the first and Sunday the last.
     */
    private fun expectedHeader() =
        "${today.monthValue} 月 ${today.dayOfMonth} 日（星期${"一二三四五六日"[todayCell]}）"

    /** A data file of the shipped format: user 1 with [habits] and [logs]. */
    private fun data(habits: String, logs: String) = """{"users": [{"id": 1, "token": "demo-token"}],
        "files": {"static/habit/run.png": "#4CAF50"}, "habits": [$habits], "habitLogs": [$logs]}"""

    /**
     * The icon argument is raw JSON, so null writes a null iconUrl and a quoted path names a file.
     */
    private fun habit(id: Int, name: String, repeat: Int, icon: String? = "\"static/habit/run.png\"") =
        """{"id": $id, "userId": 1, "name": "$name", "repeatType": 1, "repeatNum": $repeat, "type": 0, "isLog": 1,
        "iconUrl": $icon, "status": 0}"""

    @Test
    fun placedWidgetShowsTodayAndTheWeekOfEachHabit() {
        // Uses the default data file: three habits for user 1.
        val id = place()
        assertEquals(expectedHeader(), header(id))
        val rows = rows(id)
        // Rows keep the data file's order.
        assertEquals(listOf("早起", "阅读30分钟", "喝水"), rows.map { Launcher.text(it, R.id.tv_name) })
        rows.forEach { row ->
            val icon = row.findViewById<ImageView>(R.id.iv_icon).drawable as BitmapDrawable
            assertEquals(32, icon.bitmap.width) // the backend's icon, not the placeholder
        }
        // data.json: 早起 done today and yesterday, 阅读 made up the day before, 喝水 3 of 8 today
        week.forEachIndexed { i, day ->
            val early = day == today || day == today.minusDays(1)
            // Row 0 is checked only on today and yesterday; every other day is empty.
            assertEquals(if (early) "√" else "", cell(rows[0], i).text.toString())
            assertEquals(if (early) R.drawable.bg_habit_green else R.drawable.bg_habit_empty, bg(rows[0], i))
            val madeUp = day == today.minusDays(2)
            assertEquals("", cell(rows[1], i).text.toString())
            // A made-up day shows no text, only the gray background.
            assertEquals(if (madeUp) R.drawable.bg_habit_gray else R.drawable.bg_habit_empty, bg(rows[1], i))
            // A habit with repeatNum 8 shows its count as done/total on today's cell.
            assertEquals(if (day == today) "3/8" else "", cell(rows[2], i).text.toString())
            assertEquals(if (day == today) R.drawable.bg_habit_green else R.drawable.bg_habit_empty, bg(rows[2], i))
        }
        // Today's counter cell uses white text on green.
        assertEquals(Color.WHITE, cell(rows[2], todayCell).currentTextColor)
    }

    @Test
    fun anIconNotYetCachedIsInTheRowWhenItIsReturned() {
        // The factory is driven directly, so a row can be built while its icon is still on the
        // way.
        val service = Robolectric.setupService(HabitRemoteViewsService::class.java)
        val factory = service.onGetViewFactory(Intent())
        factory.onDataSetChanged()
        // Evicting after onDataSetChanged makes getViewAt fetch the icon again.
        HabitRepository.iconCache.evictAll()
        // The icon comes in slowly: the row is returned, and drawn, with it all the same.
        val icon = Launcher.slowBackend(URL(Backend.baseUrl + "static/habit/run.png").readBytes(), 300)
        val row = factory.getViewAt(0).apply(Launcher.app, FrameLayout(Launcher.app))
        // Waits for the slow reply to finish before the drawn icon is checked.
        icon.join()
        assertEquals(32, (row.findViewById<ImageView>(R.id.iv_icon).drawable as? BitmapDrawable)?.bitmap?.width)
    }

    @Test
    fun repliesParseWithoutRepeatNumOrData() {
        // A habit whose reply leaves repeatNum out repeats once (the row shows √, not 1/0).
        val habit = HabitApiBean.fromJson("""{"code": 200, "msg": "", "data": [{"id": 1, "name": "早起"}]}""").data.single()
        assertEquals(null, habit.repeatNum)
        val reply = HabitCommonBean.fromJson("""{"code": 401, "msg": "请先登录"}""")
        // A reply with no data still parses, with data null and code and msg kept.
        assertEquals(listOf(401, "请先登录", null), listOf(reply.code, reply.msg, reply.data))
    }

    @Test
    fun iconThatCannotLoadShowsThePlaceholder() {
        // One habit points to a file the backend lacks and the other has no icon URL.
        Launcher.backend(data(habit(1, "缺图", 1, "\"static/habit/none.png\"") + "," + habit(2, "无图", 1, null), ""))
        val rows = rows(place())
        assertEquals(2, rows.size)
        // Both rows fall back to the placeholder R.drawable.img.
        rows.forEach { assertEquals(R.drawable.img, resOf(it.findViewById<ImageView>(R.id.iv_icon).drawable)) }
    }

    @Test
    fun tappingDayCellsChecksCountsAndRemoves() {
        // Habits repeat once, three times and once, and habit 3 already has a made-up log (status
        // 2) for today.
        server = Launcher.backend(data(habit(1, "一次", 1) + "," + habit(2, "三次", 3) + "," + habit(3, "补卡", 1),
            """{"id": 1, "habitId": 3, "userId": 1, "time": "today", "status": 2, "dayNum": 1}"""))
        val id = place()
        // Taps today's cell in one row and returns today's cell text for every row after the
        // redraw.
        fun tapToday(row: Int): List<String> {
            Launcher.tap(cell(rows(id)[row], todayCell))
            return rows(id).map { cell(it, todayCell).text.toString() }
        }
        // empty -> done, then the full day loses its log
        assertEquals("√", tapToday(0)[0])
        // The receiver handles the tap asynchronously, and that work has finished before the
        // redraw is read.
        assertTrue(Launcher.wentAsyncAndFinished(HabitWidgetReceiver::class.java))
        assertEquals(R.drawable.bg_habit_green, bg(rows(id)[0], todayCell))
        // A second tap on a day that is already full removes its log.
        assertEquals("", tapToday(0)[0])
        assertEquals(R.drawable.bg_habit_empty, bg(rows(id)[0], todayCell))
        // repeated three times: 1/3, 2/3, 3/3, then removed
        assertEquals(listOf("1/3", "2/3", "3/3", ""), (1..4).map { tapToday(1)[1] })
        // the made-up day stays
        tapToday(2)
        assertEquals(R.drawable.bg_habit_gray, bg(rows(id)[2], todayCell))
        // The status-2 log is still stored, so the tap left it alone.
        assertTrue(logs().contains("\"status\":2"))
    }

    @Test
    fun tapWithoutHabitUserOrDateChangesNothing() {
        place()
        val before = logs()
        // Each pass drops one of the three extras; every incomplete tap must leave the stored logs
        // unchanged.
        val full = mapOf("habitId" to 2L, "userId" to 1, "date" to today.toString())
        full.keys.forEach { missing ->
            val tap = Intent(Launcher.app, HabitWidgetReceiver::class.java).setAction(HabitWidget.TOGGLE_ACTION)
            full.filterKeys { it != missing }.forEach { (k, v) ->
                when (v) { is Long -> tap.putExtra(k, v); is Int -> tap.putExtra(k, v); else -> tap.putExtra(k, v as String) }
            }
            Launcher.app.sendBroadcast(tap)
            // Lets the broadcast's work finish before the next pass.
            Launcher.settle()
        }
        assertEquals(before, logs())
    }

    @Test
    fun refreshButtonRedrawsItsWidgetAndBroadcastWithoutIdRedrawsAll() {
        val a = place()
        val b = place()
        // Blank headers show which widgets the next action redraws.
        blankHeader(a); blankHeader(b)
        // The refresh button redraws only its own widget, so b keeps its blank header.
        Launcher.tap(Launcher.view(a).findViewById(R.id.refresh_container))
        assertEquals("刷新中...", ShadowToast.getTextOfLatestToast())
        assertEquals(expectedHeader(), header(a))
        assertEquals("", header(b))
        assertEquals(3, rows(a).size)

        blankHeader(a)
        // A REFRESH_ACTION broadcast with no widget id redraws every placed widget.
        Launcher.app.sendBroadcast(Intent(Launcher.app, HabitWidgetReceiver::class.java).setAction(HabitWidget.REFRESH_ACTION))
        Launcher.settle()
        assertEquals(listOf(expectedHeader(), expectedHeader()), listOf(header(a), header(b)))
    }

    @Test
    fun dateTimeAndBootBroadcastsRedrawEveryWidget() {
        val ids = listOf(place(), place())
        // Each of these four system broadcasts must redraw both widgets.
        listOf(Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED,
            Intent.ACTION_BOOT_COMPLETED).forEach { action ->
            ids.forEach(::blankHeader)
            Launcher.app.sendBroadcast(Intent(action))
            Launcher.settle()
            ids.forEach { assertEquals(action, expectedHeader(), header(it)) }
        }
        // After all four redraws the list still holds the three habits.
        assertEquals(3, rows(ids[1]).size)
    }

    @Test
    fun setTokenSavesTheLoginTheWidgetUses() {
        // Logs out first, so only setToken can supply the login the widget uses.
        Launcher.logout()
        // The login is saved for user 2, whose one habit in the default data is 跑步.
        Launcher.uni(MyNativeModule()).setToken("second-token", 2)
        assertEquals(listOf("跑步"), names(place()))
    }

    @Test
    fun refreshDataAnswersWidgetCountAndReloadsWidgets() {
        val id = place()
        blankHeader(id)
        val answers = Launcher.Answers()
        // With a null argument, refreshData still answers and reloads.
        Launcher.uni(MyNativeModule()).refreshData(null, answers)
        Launcher.settle()
        val answer = answers.all.single() as JSONObject
        assertEquals(true, answer["success"])
        // One widget is placed, so widgetCount is 1.
        assertEquals(1, answer["widgetCount"])
        assertEquals("刷新中...", ShadowToast.getTextOfLatestToast())
        assertEquals(expectedHeader(), header(id))
    }

    @Test
    fun addShowScheduleAnswersForLaunchersThatCanAndCannotPin() {
        val module = Launcher.uni(MyNativeModule())
        val answers = Launcher.Answers()
        // Pin support is switched on the shadow AppWidgetManager, so both answers are covered.
        shadowOf(Launcher.manager).setRequestPinAppWidgetSupported(true)
        module.addShowSchedule(JSONObject().fluentPut("type", "week"), answers)
        shadowOf(Launcher.manager).setRequestPinAppWidgetSupported(false)
        // A null argument is accepted as well as a type.
        module.addShowSchedule(null, answers)
        assertEquals(listOf(
            mapOf("success" to true, "msg" to "正在请求固定小组件，请查看通知栏确认"),
            mapOf("success" to false, "msg" to "设备不支持固定小组件")), answers.all)
    }

    @Test
    fun getDeviceIdAnswersAndroidIdOrEmpty() {
        val module = Launcher.uni(MyNativeModule())
        // With no ANDROID_ID set, the answer is an empty string.
        Settings.Secure.putString(Launcher.app.contentResolver, Settings.Secure.ANDROID_ID, null)
        assertEquals("", module.getDeviceId())
        Settings.Secure.putString(Launcher.app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        assertEquals("9774d56d682e549c", module.getDeviceId())
    }

    @Test
    fun showNativeToastShowsTheMessageOrTheDefault() {
        val module = Launcher.uni(MyNativeModule())
        val answers = Launcher.Answers()
        module.showNativeToast(JSONObject().fluentPut("message", "打卡成功"), answers)
        assertEquals("打卡成功", ShadowToast.getTextOfLatestToast())
        // With a null argument, "Default message" is both shown and answered.
        module.showNativeToast(null, answers)
        assertEquals("Default message", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("打卡成功", "Default message"), answers.all.map { (it as JSONObject)["message"] })
        // Every answer carries the status success.
        assertTrue(answers.all.all { (it as JSONObject)["status"] == "success" })
    }

    @Test
    fun loggedOutOrBackendDownShowsHeaderAndNoRows() {
        // Logged out, the widget still draws its header but no rows.
        Launcher.logout()
        val out = place()
        assertEquals(expectedHeader(), header(out))
        assertEquals(0, rows(out).size)
        Launcher.login()
        // With the backend down the result is the same, and a refresh tap still adds no rows.
        Launcher.backendDown()
        val down = place()
        assertEquals(expectedHeader(), header(down))
        assertEquals(0, rows(down).size)
        Launcher.tap(Launcher.view(down).findViewById(R.id.refresh_container))
        assertEquals(0, rows(down).size)
    }
}
