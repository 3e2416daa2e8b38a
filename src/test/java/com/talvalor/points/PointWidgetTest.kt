/*
 * Tests the points widget, where each row is a rule with seven day badges for the current
 * Monday-to-Sunday week. The header shows the balance, the week's score, rewards, penalties and
 * the person's name. Tests read these back from views while the backend data and login change.
 * They tap badges to open ScoreDialogActivity and change a day's score, and check that saves,
 * refreshes and system broadcasts redraw every widget. A save or refresh chains several requests,
 * so settleUntil polls a condition instead of settling once. Expected values use the test's own
 * today, so they hold on any weekday.
 */
package com.talvalor.points

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import backend.BackendServer
import com.alibaba.fastjson.JSONObject
import com.talvalor.points.entity.PointsCommonBean
import com.talvalor.points.entity.PointsRecord
import com.talvalor.points.service.ScoreDialogActivity
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testsupport.Launcher

/**
 * The points board on stubs/backend/data.json: user 1 created event 1, whose default person 小明 has
 * rules 按时起床(2, with an icon), 整理书包(1) and 玩游戏超时(-3), scored 2 and 1 today and -3 yesterday.
 */
@RunWith(RobolectricTestRunner::class)
class PointWidgetTest {
    private val today = LocalDate.now()
    /**
     * Monday is 0 and Sunday 6, matching the badge order in days.
     */
    private val col = today.dayOfWeek.value - 1 // today's badge, Monday = 0
    /**
     * Badge view ids in column order; index col is today's badge.
     */
    private val days = intArrayOf(R.id.day1, R.id.day2, R.id.day3, R.id.day4, R.id.day5, R.id.day6, R.id.day7)

    /** Places a widget and, with [drawn], waits for its figures (the second pass draws them). */
    private fun place(drawn: Boolean = true) = Launcher.place(PointWidget::class.java, R.layout.widget_points_layout)
        .also { w -> if (drawn) settleUntil { top(w)[4].isNotEmpty() } }

    /** A save or refresh runs requests, reload and redraw one after another: settles until [done], at most 10 s. */
    private fun settleUntil(done: () -> Boolean) {
        // Ten seconds of wall-clock time bound the loop, so a condition that never holds ends the
        // wait and lets the next assertion fail.
        val end = System.currentTimeMillis() + 10_000
        // Settles in 200 ms steps and checks done before each one.
        while (!done() && System.currentTimeMillis() < end) Launcher.settle(200)
    }
    /**
     * Header texts in order: balance, week score, reward, penalty, person name. place waits on the
     * name at index 4.
     */
    private fun top(widget: Int) = listOf(R.id.tv_total, R.id.tv_week_score, R.id.tv_reward, R.id.tv_penalty, R.id.tv_person_name)
        .map { Launcher.text(Launcher.view(widget), it) }
    private fun rows(widget: Int) = Launcher.rows(widget, R.id.lv_points)
    private fun badge(widget: Int, row: Int, day: Int) = rows(widget)[row].findViewById<TextView>(days[day])
    /**
     * A row's badges as one string, with _ for an empty badge; for example ___√___ when only
     * Thursday is marked.
     */
    private fun marks(row: View) = days.joinToString("") { row.findViewById<TextView>(it).text.ifEmpty { "_" } }
    /**
     * Expected string for marks, built from column-to-text pairs. A negative column, such as col -
     * 1 on a Monday, matches nothing and leaves all seven as _.
     */
    private fun mark(vararg at: Pair<Int, String>) = (0..6).joinToString("") { d -> at.firstOrNull { it.first == d }?.second ?: "_" }
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun person(server: BackendServer) = server.data.getJSONArray("pointsPersons").getJSONObject(0)

    /** Taps the badge and opens the dialog the receiver starts, as the system would. */
    private fun openDialog(widget: Int, row: Int, day: Int): Activity {
        Launcher.tap(badge(widget, row, day))
        // The started intent must name ScoreDialogActivity, and building the activity from it
        // passes along the extras the badge carried.
        val started = shadowOf(Launcher.app).nextStartedActivity
        assertEquals(ScoreDialogActivity::class.java.name, started.component!!.className)
        return Robolectric.buildActivity(ScoreDialogActivity::class.java, started).setup().get()
    }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun placedShowsWeekFiguresAndRows() {
        Launcher.backend()
        Launcher.login()
        val widget = place()
        val root = Launcher.view(widget)
        // Monday of this week lies col days back, and the range ends six days after it.
        val monday = today.minusDays(col.toLong())
        assertEquals("$monday ~ ${monday.plusDays(6)}", Launcher.text(root, R.id.tv_date_range))
        val firstOffset = today.withDayOfMonth(1).dayOfWeek.value - 1
        // The week of the month counts from the weekday of the 1st: on the 10th of a month that
        // starts on a Wednesday, (9 + 2) / 7 + 1 = 2.
        assertEquals("第${(today.dayOfMonth - 1 + firstOffset) / 7 + 1}周", Launcher.text(root, R.id.tv_week_label))
        // yesterday's -3 counts in this week unless today is Monday; the balance counts every record
        val week = if (col > 0) listOf("0", "3", "-3") else listOf("3", "3", "0")
        assertEquals(listOf("30") + week + "小明", top(widget))

        val rows = rows(widget)
        assertEquals(listOf("按时起床(2)", "整理书包(1)", "玩游戏超时(-3)"), rows.map { it.findViewById<TextView>(R.id.tv_name).text.toString() })
        // Today shows √ for the two positive rules, and yesterday shows × for the penalty rule; on
        // a Monday col - 1 is -1, so that row stays blank.
        assertEquals(listOf(mark(col to "√"), mark(col to "√"), mark(col - 1 to "×")), rows.map(::marks))
        val green = rows[0].findViewById<TextView>(days[col])
        assertEquals(R.drawable.bg_badge_green, shadowOf(green.background).createdFromResId)
        // (col + 1) % 7 picks a column other than today, wrapping Sunday round to Monday, and that
        // column holds no record for this rule.
        assertEquals(R.drawable.bg_badge_empty, shadowOf(rows[0].findViewById<TextView>(days[(col + 1) % 7]).background).createdFromResId)
        // Yesterday's badge is in this week only when today is not Monday.
        if (col > 0) assertEquals(R.drawable.bg_badge_red, shadowOf(rows[2].findViewById<TextView>(days[col - 1]).background).createdFromResId)
        // the rule with an icon shows the served picture, the others the layout's own
        assertNotEquals(R.drawable.img, shadowOf(rows[0].findViewById<ImageView>(R.id.iv_icon).drawable).createdFromResId)
        assertEquals(R.drawable.img, shadowOf(rows[1].findViewById<ImageView>(R.id.iv_icon).drawable).createdFromResId)
    }

    @Test
    fun backendDownKeepsTheLastRows() {
        Launcher.backend()
        Launcher.login()
        val widget = place()
        fun shown() = rows(widget).map { it.findViewById<TextView>(R.id.tv_name).text.toString() + " " + marks(it) }
        val online = shown()
        // Three rows from the online fetch; the offline redraw must repeat their names and marks
        // exactly.
        assertEquals(3, online.size)
        Launcher.backendDown()
        assertEquals(online, shown())
    }

    @Test
    fun repliesParseWithoutDataAndWithARecordsRule() {
        // A reply with only code and msg still parses, and its data is null.
        val reply = PointsCommonBean.fromJson("""{"code": 401, "msg": "请先登录"}""")
        assertEquals(listOf(401, "请先登录", null), listOf(reply.code, reply.msg, reply.data))
        // The nested points object becomes the record's rule even though its score is written as a
        // string.
        val record = PointsRecord.fromJson(org.json.JSONObject(
            """{"id": 5, "time": "$today", "score": 2, "points": {"id": 2, "name": "按时起床", "score": "2"}}"""))
        assertEquals("按时起床", record.points?.name)
    }

    @Test
    fun creatorAdjustsADayScore() {
        Launcher.backend()
        Launcher.login()
        val widget = place()
        val day = (col + 1) % 7 // empty for 整理书包 (score 1)

        // The first three header figures as numbers: balance, week score and reward.
        fun figures() = top(widget).take(3).map { it.toInt() }
        fun save(button: Int, mark: String, after: List<Int>) {
            val dialog = openDialog(widget, 1, day)
            assertEquals(listOf("当前: 1", "+1", "-1"), listOf(R.id.tv_current, R.id.btn_add, R.id.btn_subtract).map { dialog.text(it) })
            dialog.click(button)
            // Waits for both the dialog closing and the redrawn figures, since the save, reload
            // and redraw finish one after another.
            settleUntil { dialog.isFinishing && figures() == after }
            assertTrue(dialog.isFinishing)
            assertEquals(mark, badge(widget, 1, day).text)
            assertEquals(after, figures())
        }
        val before = figures()
        // Adding on an empty day raises the balance, week score and reward by one each.
        save(R.id.btn_add, "√", before.map { it + 1 })
        // Subtracting after the add leaves balance and week score one below the start, returns
        // reward to its start and shows ×.
        save(R.id.btn_subtract, "×", listOf(before[0] - 1, before[1] - 1, before[2]))
        // Clearing empties the badge and restores all three starting figures.
        save(R.id.btn_clear, "", before)
    }

    @Test
    fun dialogCancelOutsideAndFailures() {
        val server = Launcher.backend()
        Launcher.login()
        val widget = place()
        // Seeded record count, used to show that cancelled dialogs store nothing and that a later
        // save adds exactly one.
        val records = server.data.getJSONArray("pointsRecords").size

        var dialog = openDialog(widget, 0, col)
        dialog.click(R.id.btn_cancel)
        assertTrue(dialog.isFinishing)
        dialog = openDialog(widget, 0, col)
        // Clicking R.id.container closes the dialog just as cancel does.
        dialog.click(R.id.container)
        assertTrue(dialog.isFinishing)
        assertEquals(records, server.data.getJSONArray("pointsRecords").size)

        // refused by the backend (the login no longer matches): the toast, and the buttons work again
        dialog = openDialog(widget, 1, (col + 1) % 7)
        // The dialog is already open when the token goes stale, so only the save is refused.
        Launcher.login(token = "stale-token")
        dialog.click(R.id.btn_add)
        settleUntil { toast() == "积分调整失败" }
        assertEquals("积分调整失败", toast())
        assertFalse(dialog.isFinishing)
        // After the refusal all four buttons are enabled again, and the next lines retry the save.
        assertTrue(listOf(R.id.btn_add, R.id.btn_subtract, R.id.btn_clear, R.id.btn_cancel).all { dialog.findViewById<Button>(it).isEnabled })
        Launcher.login()
        dialog.click(R.id.btn_add)
        // This click lands while the save is still in flight, because no settle has run since
        // btn_add.
        dialog.click(R.id.container) // while saving, a tap outside does not close
        assertFalse(dialog.isFinishing)
        settleUntil { dialog.isFinishing }
        assertTrue(dialog.isFinishing)
        // The retry under the good login stores exactly one new record.
        assertEquals(records + 1, server.data.getJSONArray("pointsRecords").size)

        // without pointsId or day
        for (extras in listOf(Intent().putExtra("day", today.toString()), Intent().putExtra("pointsId", 1L))) {
            dialog = Robolectric.buildActivity(ScoreDialogActivity::class.java, extras.putExtra("score", "2").putExtra("userId", 1)).setup().get()
            dialog.click(R.id.btn_add)
            assertEquals("积分参数异常", toast())
            assertFalse(dialog.isFinishing)
        }
    }

    @Test
    fun badgesDoNotReactForOthers() {
        val server = Launcher.backend()
        // User 2 is pointed at person 1, so the rows load but belong to another user's event.
        server.data.getJSONArray("users").getJSONObject(1)["defaultPersonId"] = 1 // user 2 follows user 1's event
        Launcher.login(2, "second-token")
        val widget = place()
        val rows = rows(widget)
        assertEquals(3, rows.size)
        // performClick returns false for every badge, so none has a click listener for this
        // viewer.
        assertTrue(rows.all { row -> days.none { row.findViewById<View>(it).performClick() } })
    }

    @Test
    fun weekLabelRedrawsWithFreshData() {
        val server = Launcher.backend()
        Launcher.login()
        val widget = place()
        person(server)["residueScore"] = 100
        // Adds a +1 record for rule 2 on the column after today in this week, the badge checked at
        // the end.
        server.data.getJSONArray("pointsRecords").add(JSONObject().fluentPut("id", 9).fluentPut("personId", 1)
            .fluentPut("pointsId", 2).fluentPut("time", today.minusDays(col.toLong()).plusDays(((col + 1) % 7).toLong()).toString()).fluentPut("score", 1))
        Launcher.tap(Launcher.view(widget).findViewById(R.id.tv_week_label))
        // The refresh toast is there right after the tap; the figures arrive later, hence the
        // wait.
        assertEquals("刷新中...", toast())
        // The test expects a balance of 101 after residueScore is set to 100 and the record is
        // added.
        settleUntil { top(widget)[0] == "101" }
        assertEquals("101", top(widget)[0])
        assertEquals("√", badge(widget, 1, (col + 1) % 7).text)
    }

    @Test
    fun dateAndTimeBroadcastsRedrawEveryWidget() {
        val server = Launcher.backend()
        Launcher.login()
        val widgets = listOf(place(), place())
        listOf(Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED, Intent.ACTION_BOOT_COMPLETED)
            .forEachIndexed { i, action ->
                person(server)["residueScore"] = 200 + i
                Launcher.app.sendBroadcast(Intent(action))
                // Every placed widget must show the new figure, not just one.
                settleUntil { widgets.all { top(it)[0] == "${200 + i}" } }
                widgets.forEach { assertEquals(action, "${200 + i}", top(it)[0]) }
            }
    }

    @Test
    fun noDefaultPersonToastsAndShowsNoRows() {
        // Backend data with only a user, so there is no event and hence no default person.
        Launcher.backend("""{"users": [{"id": 1, "token": "demo-token"}]}""")
        Launcher.login()
        // drawn = false because the figures never appear here; the wait below is for the toast
        // instead.
        val widget = place(drawn = false)
        settleUntil { toast() != null }
        assertEquals("请先创建活动以及活动人员", toast())
        assertEquals(0, rows(widget).size)
    }

    @Test
    fun nativeModuleSavesTheLoginRefreshesPinsAndToasts() {
        val server = Launcher.backend()
        Launcher.logout()
        val module = Launcher.uni(MyNativeModule())
        // The module logs in before the widget is placed, so the new widget fetches as user 1.
        module.setToken("demo-token", 1)
        val widget = place()
        assertEquals("小明", top(widget)[4])

        person(server)["residueScore"] = 70
        val answers = Launcher.Answers()
        module.refreshData(null, answers)
        settleUntil { top(widget)[0] == "70" }
        // The refresh answers exactly once, with success and the number of placed widgets, one
        // here.
        assertEquals(mapOf("success" to true, "widgetCount" to 1), answers.all.single())
        assertEquals("刷新中...", toast())
        assertEquals("70", top(widget)[0])

        val pins = Launcher.Answers()
        shadowOf(Launcher.manager).setRequestPinAppWidgetSupported(true)
        module.addShowSchedule(null, pins)
        shadowOf(Launcher.manager).setRequestPinAppWidgetSupported(false)
        module.addShowSchedule(null, pins)
        assertEquals(listOf(mapOf("success" to true, "msg" to "正在请求固定小组件，请查看通知栏确认"),
            mapOf("success" to false, "msg" to "设备不支持固定小组件")), pins.all)

        // getDeviceId must return the value stored under ANDROID_ID.
        Settings.Secure.putString(Launcher.app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        assertEquals("a1b2c3", module.getDeviceId())

        val toasts = Launcher.Answers()
        module.showNativeToast(JSONObject().fluentPut("message", "你好"), toasts)
        assertEquals("你好", toast())
        // Null options fall back to the default message; each call answers with a status and the
        // message shown.
        module.showNativeToast(null, toasts)
        assertEquals("Default message", toast())
        assertEquals(listOf(mapOf("status" to "success", "message" to "你好"), mapOf("status" to "success", "message" to "Default message")), toasts.all)
    }
}
