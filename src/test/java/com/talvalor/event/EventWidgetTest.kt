/*
 * Tests the event widget's list against events the test writes into the backend. Each row shows a
 * name, a date, a day count with its unit, a coloured badge and a background image. Native
 * graphics mode lets colour() draw views into a bitmap and read real pixels, which is how badges
 * and images are checked. Other tests cover an empty list and tap-to-refresh. They also cover
 * cached and default rows when logged out or offline, a backend that never answers, and
 * EventNativeModule's pin, login and refresh calls.
 */
package com.talvalor.event

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.ImageView
import com.alibaba.fastjson.JSONObject
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import testsupport.Launcher

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EventWidgetTest {
    /**
     * Expected badge and image colours, compared as exact ARGB pixels; cake equals the colour that
     * events() has the backend serve for its one file.
     */
    private val green = 0xFF2E7D32.toInt()
    private val purple = 0xFF8E24AA.toInt()
    private val orange = 0xFFE65100.toInt()
    private val red = 0xFFD81B60.toInt()
    private val placeholder = 0xFFB0BEC5.toInt()
    private val cake = 0xFF123456.toInt()

    /**
     * Dates appear as year/month/day with zero padding, counted from the test's own today.
     */
    private fun day(plus: Long) = LocalDate.now().plusDays(plus).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"))

    private fun place() = Launcher.place(EventWidget::class.java, R.layout.widget_event)

    private fun rows(widgetId: Int) = Launcher.rows(widgetId, R.id.lv_event)

    /** A row as shown: name | date | days number + unit. */
    private fun texts(row: View) = listOf(R.id.tv_event_name, R.id.tv_event_date, R.id.tv_event_days_num, R.id.tv_event_days_unit)
        .joinToString("|") { Launcher.text(row, it) }

    /** The colour a view shows near its top left corner (the badge's text is in its middle). */
    private fun colour(view: View): Int {
        // The view must already be laid out, because its width and height size the bitmap.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Pixel (2, 2) lies near the corner, away from the badge text in the middle.
        return bitmap.getPixel(2, 2)
    }

    private fun badge(row: View) = colour(row.findViewById(R.id.fl_event_days))

    private fun image(row: View) = colour(row.findViewById<ImageView>(R.id.iv_event_bg))

    /**
     * Backend data with user 1 and one served file, the cake image, wrapping whatever event
     * objects are passed in.
     */
    private fun events(vararg rows: String) = """{"users": [{"id": 1, "token": "demo-token"}],
        "files": {"static/event/cake.png": "#123456"}, "events": [${rows.joinToString(",")}]}"""

    @Test
    fun placedWidgetListsEachEventWithDateDaysBadgeAndImage() {
        // Three events: an unnamed one of type 0 dated today, a type 1 birthday with a nextTime,
        // and the same date with leapMonth set.
        val server = Launcher.backend(events(
            """{"id": 7, "userId": 1, "eventName": "", "time": "today", "type": 0, "leapMonth": 0}""",
            """{"id": 3, "userId": 1, "eventName": "妈妈生日", "time": "1990-10-03", "type": 1, "leapMonth": 0, "nextTime": "today+40"}""",
            """{"id": 9, "userId": 1, "eventName": "闰月生日", "time": "1990-10-03", "type": 1, "leapMonth": 1}"""))
        // An image the backend serves, as a full URL (a relative path resolves against the base URL read once per JVM).
        (server.data.getJSONArray("events")[0] as JSONObject)["background"] = server.baseUrl + "static/event/cake.png"
        Launcher.login()
        val rows = rows(place())
        // 1990-10-03 was the Mid-Autumn Festival (lunar 8/15); no lunar year up to 2035 has a leap eighth month.
        val midAutumn = listOf("2026-09-25", "2027-09-15", "2028-10-03", "2029-09-22", "2030-09-12", "2031-10-01",
            "2032-09-19", "2033-09-08", "2034-09-27", "2035-09-16").map(LocalDate::parse).first { it >= LocalDate.now() }
        // The expected date and count come from the next Mid-Autumn day in the list, not from
        // event 3's nextTime. A gap of zero shows 今 with an empty unit; any other gap shows the
        // count and the day unit.
        val away = ChronoUnit.DAYS.between(LocalDate.now(), midAutumn)
        val left = if (away == 0L) "今|" else "$away|天"
        // The unnamed event gets a default name, and the leap-month row repeats the lunar mark
        // after a space.
        assertEquals(listOf(
            "未命名纪念日|${day(0)}|今|",
            "妈妈生日|${day(away)}[农历]|$left",
            "闰月生日|${day(away)} [农历][农历]|$left"), rows.map(::texts))
        // Badge colours follow the rows in order. Only the event given a full background URL shows
        // the served image; the other two show the placeholder.
        assertEquals(listOf(green, purple, orange), rows.map(::badge))
        assertEquals(listOf(cake, placeholder, placeholder), rows.map(::image))
    }

    @Test
    fun placedWithNoEventsShowsOneNoDataRow() {
        Launcher.backend(events())
        Launcher.login()
        // An empty event list still gives one row, with a message in the name and date fields and
        // nothing in the day fields.
        assertEquals(listOf("暂无数据|请进入纪念日模块添加数据||"), rows(place()).map(::texts))
    }

    @Test
    fun tappingTheTitleRedrawsWithFreshData() {
        val server = Launcher.backend()
        Launcher.login()
        // Because views are recreated on every update, a redraw yields a new root view, which lets
        // assertNotSame detect it.
        shadowOf(Launcher.manager).setAlwaysRecreateViewsDuringUpdate(true)
        val widgetId = place()
        // Names are compared sorted, so the check is which events appear, not their order.
        assertEquals(listOf("结婚纪念日", "我的生日", "妈妈生日", "新年").sorted(),
            rows(widgetId).map { Launcher.text(it, R.id.tv_event_name) }.sorted())
        val before = Launcher.view(widgetId)
        (server.data.getJSONArray("events")[1] as JSONObject)["eventName"] = "银婚纪念日"
        // Tapping the title fetches again, and the renamed event shows without a new placement.
        Launcher.tap(before.findViewById(R.id.tv_event_title))
        assertNotSame(before, Launcher.view(widgetId))
        assertEquals(listOf("银婚纪念日", "我的生日", "妈妈生日", "新年").sorted(),
            rows(widgetId).map { Launcher.text(it, R.id.tv_event_name) }.sorted())
    }

    @Test
    fun loggedOutOrBackendDownShowsCachedEventsElseTheDefaults() {
        Launcher.backend()
        Launcher.logout()
        val widgetId = place()
        val defaults = rows(widgetId)
        // Logged out with nothing cached, three fixed default rows appear, all with the same red
        // badge.
        assertEquals(listOf("生日|2026/06/15[农历]|18|天", "结婚纪念日|2026/05/20|-8|天", "新年|2027/01/01|218|天"),
            defaults.map(::texts))
        assertEquals(listOf(red, red, red), defaults.map(::badge))

        // Each fetch is cached; the cache must read back whole (names, dates, lunar marks, days, ids for the badges).
        Launcher.login()
        val shown = { rows(widgetId).let { rows -> rows.map(::texts) + rows.map(::badge) } }
        val fetched = shown()
        // Four rows, each counted once in the texts and once in the badges, give eight entries.
        assertEquals(8, fetched.size)
        Launcher.backendDown()
        // With the backend down, and then logged out, the rows read back from the cache must match
        // the fetched ones exactly, badges included.
        assertEquals(fetched, shown())
        Launcher.logout()
        assertEquals(fetched, shown())
    }

    @Test
    fun aSlowBackendHoldsNeitherTheLauncherNorThePage() {
        Launcher.login()
        // Logged in, but the backend never answers; use closes it once the block ends.
        Launcher.silentBackend().use {
            val start = System.currentTimeMillis()
            shadowOf(Launcher.manager).createWidget(EventWidget::class.java, R.layout.widget_event)
            Launcher.uni(EventNativeModule()).refreshData(null, null)
            // Placing the widget and calling refreshData must both return within three seconds
            // together, so neither waits on the silent backend.
            assertTrue(System.currentTimeMillis() - start < 3000)
        }
        // Gives pending work a turn after the silent backend is closed.
        Launcher.settle()
    }

    @Test
    fun nativeModuleAsksToPinSavesTheLoginAndRefreshes() {
        val module = Launcher.uni(EventNativeModule())
        val answers = Launcher.Answers()
        shadowOf(Launcher.manager).setRequestPinAppWidgetSupported(true)
        // The options may be an empty JSONObject or null; only the support flag decides the
        // answer.
        module.addShowEvent(JSONObject(), answers)
        shadowOf(Launcher.manager).setRequestPinAppWidgetSupported(false)
        module.addShowEvent(null, answers)
        assertEquals(listOf(mapOf("success" to true, "msg" to "正在请求固定纪念日小组件，请查看通知栏确认"),
            mapOf("success" to false, "msg" to "设备不支持固定小组件")), answers.all)

        val server = Launcher.backend()
        // Logs in as user 2 through the module; the one event this user sees is the fifth in the
        // backend list, which is renamed below.
        module.setToken("second-token", 2)
        shadowOf(Launcher.manager).setAlwaysRecreateViewsDuringUpdate(true)
        val widgetId = place()
        assertEquals(listOf("毕业纪念日"), rows(widgetId).map { Launcher.text(it, R.id.tv_event_name) })

        val before = Launcher.view(widgetId)
        (server.data.getJSONArray("events")[4] as JSONObject)["eventName"] = "毕业十周年"
        module.refreshData(null, answers)
        Launcher.settle()
        assertNotSame(before, Launcher.view(widgetId))
        // The last answer is the refresh's reply, and it must report success.
        assertEquals(true, (answers.all.last() as Map<*, *>)["success"])
        assertEquals(listOf("毕业十周年"), rows(widgetId).map { Launcher.text(it, R.id.tv_event_name) })
    }
}
