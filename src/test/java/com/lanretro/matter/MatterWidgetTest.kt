/*
 * Robolectric tests of the four-quadrant matter widget and its add screen against the local
 * backend. Each test logs in, places widgets through Launcher, and reads each quadrant's
 * open-matter count and row titles. Taps on check icons, quadrant titles and plus buttons go
 * through the widget's pending intents. MatterAddActivity is driven through its date, time and
 * type controls, and MatterNativeModule covers pinning, login and refresh. In the default data
 * file user 1 has one open matter in each quadrant, and the expected counts build on that.
 */
package com.lanretro.matter

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.lanretro.matter.ui.MatterAddActivity
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import testsupport.Launcher

@RunWith(RobolectricTestRunner::class)
class MatterWidgetTest {
    /**
     * Quadrant n uses index n-1 in both arrays.
     */
    private val counts = intArrayOf(R.id.tv_count_1, R.id.tv_count_2, R.id.tv_count_3, R.id.tv_count_4)
    private val lists = intArrayOf(R.id.lv_matter_1, R.id.lv_matter_2, R.id.lv_matter_3, R.id.lv_matter_4)

    @Before
    fun login() = Launcher.login()

    private fun place() = Launcher.place(MatterWidget::class.java, R.layout.widget_matter)

    private fun counts(widgetId: Int) = counts.map { Launcher.text(Launcher.view(widgetId), it) }

    /**
     * Titles of one quadrant's rows, quadrant numbered from 1 to 4.
     */
    private fun titles(widgetId: Int, quadrant: Int) =
        Launcher.rows(widgetId, lists[quadrant - 1]).map { Launcher.text(it, R.id.tv_matter_title) }

    @Test
    fun placedShowsOpenMattersPerQuadrant() {
        // Matter 6 belongs to user 2, matters 2 and 3 have null and blank titles, and matter 4 is
        // complete.
        Launcher.backend("""{"users": [{"id": 1, "token": "demo-token"}, {"id": 2, "token": "t2"}], "matters": [
            {"id": 1, "userId": 1, "title": "甲", "typeId": 1, "isComplete": 0, "startTime": "today 08:00:00"},
            {"id": 2, "userId": 1, "title": null, "typeId": 1, "isComplete": 0, "startTime": "today 09:00:00"},
            {"id": 3, "userId": 1, "title": "  ", "typeId": 2, "isComplete": 0, "startTime": "today 10:00:00"},
            {"id": 4, "userId": 1, "title": "已完成", "typeId": 3, "isComplete": 1, "startTime": "today-1 10:00:00"},
            {"id": 5, "userId": 1, "title": "乙", "typeId": 4, "isComplete": 0, "startTime": "today+1 10:00:00"},
            {"id": 6, "userId": 2, "title": "别人的", "typeId": 4, "isComplete": 0, "startTime": "today 10:00:00"}]}""")
        val widget = place()
        // Only user 1's open matters count: quadrant 1 has two, and quadrant 3 has none because
        // its only matter is complete.
        assertEquals(listOf("2", "1", "0", "1"), counts(widget))
        // A null or blank title shows as 未命名事项.
        assertEquals(listOf("甲", "未命名事项"), titles(widget, 1))
        assertEquals(listOf("未命名事项"), titles(widget, 2))
        assertEquals(emptyList<String>(), titles(widget, 3))
        assertEquals(listOf("乙"), titles(widget, 4))
    }

    @Test
    fun tickingACheckIconCompletesTheMatter() {
        val server = Launcher.backend()
        val widget = place()
        val row = Launcher.rows(widget, R.id.lv_matter_1).single()
        assertEquals("提交周报", Launcher.text(row, R.id.tv_matter_title))
        // Ticking stores isComplete 1 and redraws, so quadrant 1 drops from 1 to 0.
        Launcher.tap(row.findViewById(R.id.iv_matter_check))
        val stored = server.data.getJSONArray("matters").getJSONObject(0)
        assertEquals(1, stored.getIntValue("isComplete"))
        assertEquals(emptyList<String>(), titles(widget, 1))
        assertEquals(listOf("0", "1", "1", "1"), counts(widget))
    }

    /**
     * Opens the date picker from the date field, confirms the day, and then confirms the time in
     * the picker that follows.
     */
    private fun pickDateTime(activity: MatterAddActivity, day: LocalDate, hour: Int, minute: Int) {
        activity.findViewById<TextView>(R.id.tv_matter_date).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // DatePickerDialog months count from 0, so the month is monthValue minus one.
            updateDate(day.year, day.monthValue - 1, day.dayOfMonth)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Idling the main looper runs the date callback, which opens the time picker.
        ShadowLooper.idleMainLooper()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            updateTime(hour, minute)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun plusOpensAddScreenAndSavingAddsTheMatter() {
        val server = Launcher.backend()
        val widget = place()
        val other = place()
        // The plus button of quadrant 2 starts MatterAddActivity with type_id 2.
        Launcher.tap(Launcher.view(widget).findViewById(R.id.btn_add_2))
        val started = shadowOf(Launcher.app).nextStartedActivity
        assertEquals(MatterAddActivity::class.java.name, started.component!!.className)
        assertEquals(2, started.getIntExtra("type_id", 0))

        // The screen is built from the exact intent the tap started.
        val activity = Robolectric.buildActivity(MatterAddActivity::class.java, started).setup().get()
        val day = LocalDate.now().plusDays(3)
        pickDateTime(activity, day, 21, 5)
        assertEquals("$day 21:05", activity.findViewById<TextView>(R.id.tv_matter_date).text.toString())
        // Picking type 3 on the screen overrides the type_id 2 it was opened with.
        activity.findViewById<TextView>(R.id.btn_type_3).performClick()
        activity.findViewById<EditText>(R.id.et_matter_title).setText("写总结")
        activity.findViewById<TextView>(R.id.btn_save).performClick()
        Launcher.settle()

        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        // Index 6 is the seventh matter, after the six in the default data.
        val added = server.data.getJSONArray("matters").getJSONObject(6)
        assertEquals("写总结", added.getString("title"))
        assertEquals(3, added.getIntValue("typeId"))
        // The picked time is stored with seconds of 00.
        assertEquals("$day 21:05:00", added.getString("startTime"))
        // Both placed widgets are redrawn after the save, and quadrant 3 goes from 1 to 2.
        assertEquals(listOf("1", "1", "2", "1"), counts(widget))
        assertEquals(listOf("1", "1", "2", "1"), counts(other))
    }

    @Test
    fun addScreenRefusesBlankTitleSaysFailureAndCancels() {
        val server = Launcher.backend()
        val onType4 = Intent(Launcher.app, MatterAddActivity::class.java).putExtra("type_id", 4)
        val screen = Robolectric.buildActivity(MatterAddActivity::class.java, onType4).setup().get()
        val save = screen.findViewById<TextView>(R.id.btn_save)
        // A title of only spaces is refused, and the screen stays open.
        screen.findViewById<EditText>(R.id.et_matter_title).setText("   ")
        save.performClick()
        Launcher.settle()
        assertEquals("请输入事项名称", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)

        screen.findViewById<EditText>(R.id.et_matter_title).setText("写总结")
        Launcher.backendDown()
        save.performClick()
        Launcher.settle()
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast())
        // After a failed save the button is enabled again and reads 保存, so the user can retry.
        assertTrue(save.isEnabled)
        assertEquals("保存", save.text.toString())
        assertFalse(screen.isFinishing)

        // A new backend; the earlier server, now down, still holds only its six matters.
        val again = Launcher.backend()
        save.performClick()
        Launcher.settle()
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        val added = again.data.getJSONArray("matters").getJSONObject(6)
        assertEquals(listOf("写总结", 4), listOf(added.getString("title"), added.getIntValue("typeId")))
        assertEquals(6, server.data.getJSONArray("matters").size)

        // Opened with no extras, the screen finishes on cancel.
        val cancelled = Robolectric.buildActivity(MatterAddActivity::class.java).setup().get()
        cancelled.findViewById<TextView>(R.id.btn_cancel).performClick()
        assertTrue(cancelled.isFinishing)
    }

    @Test
    fun quadrantTitleRedrawsAndFallsBackToTheCachedList() {
        val server = Launcher.backend()
        val widget = place()
        val other = place()
        // Completes matter 2 on the server alone. The other widget keeps its old counts until
        // something redraws it.
        server.data.getJSONArray("matters").getJSONObject(1)["isComplete"] = 1
        assertEquals(listOf("1", "1", "1", "1"), counts(other))
        // Tapping a quadrant title refetches and redraws every placed widget.
        Launcher.tap(Launcher.view(widget).findViewById(R.id.matter_title_3))
        assertEquals(listOf("1", "0", "1", "1"), counts(widget))
        assertEquals(listOf("1", "0", "1", "1"), counts(other))

        // With the backend down, the cached counts and titles stay on screen.
        Launcher.backendDown()
        Launcher.tap(Launcher.view(widget).findViewById(R.id.matter_title_1))
        assertEquals(listOf("1", "0", "1", "1"), counts(widget))
        assertEquals(listOf("提交周报"), titles(widget, 1))

        // An expired token: the backend answers without data, and the cached list stays.
        Launcher.backend()
        // An expired token gets a reply with no data, and the cache is kept.
        Launcher.login(1, "expired-token")
        Launcher.tap(Launcher.view(widget).findViewById(R.id.matter_title_2))
        assertEquals(listOf("1", "0", "1", "1"), counts(widget))

        // Logged out as well, the cached lists remain.
        Launcher.logout()
        Launcher.tap(Launcher.view(widget).findViewById(R.id.matter_title_4))
        assertEquals(listOf("1", "0", "1", "1"), counts(widget))
        assertEquals(listOf("看一部电影"), titles(widget, 4))
    }

    @Test
    fun aSlowBackendHoldsNeitherTheLauncherNorThePage() {
        // With a silent backend, placing a widget and refreshing must each return within 3
        // seconds, so neither waits on the fetch.
        Launcher.silentBackend().use {
            val start = System.currentTimeMillis()
            shadowOf(Launcher.manager).createWidget(MatterWidget::class.java, R.layout.widget_matter)
            Launcher.uni(MatterNativeModule()).refreshData(null, null)
            assertTrue(System.currentTimeMillis() - start < 3000)
        }
        // Finishes the pending work after use has closed the silent backend.
        Launcher.settle()
    }

    @Test
    fun nativeModuleAnswersPinsSavesTheLoginAndRefreshes() {
        val module = Launcher.uni(MatterNativeModule())
        val answers = Launcher.Answers()
        shadowOf(Launcher.manager).setRequestPinAppWidgetSupported(true)
        module.addShowCalendar(null, answers)
        shadowOf(Launcher.manager).setRequestPinAppWidgetSupported(false)
        module.addShowCalendar(null, answers)
        // One answer for each pin request, depending on whether the launcher supports pinning.
        assertEquals(listOf(
            mapOf("success" to true, "msg" to "正在请求固定小组件，请查看通知栏确认"),
            mapOf("success" to false, "msg" to "设备不支持固定小组件")), answers.all)

        Launcher.backend()
        Launcher.logout()
        val widget = place()
        // Logged out, every quadrant shows 0.
        assertEquals(listOf("0", "0", "0", "0"), counts(widget))
        module.setToken("second-token", 2)
        module.refreshData(null, answers)
        Launcher.settle()
        // After setToken and refreshData, user 2's one matter shows in quadrant 1.
        assertEquals(listOf("1", "0", "0", "0"), counts(widget))
        assertEquals(listOf("交房租"), titles(widget, 1))
        // refreshData adds no answer, so only the two pin replies remain.
        assertEquals(2, answers.all.size)
    }
}
