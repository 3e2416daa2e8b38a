/*
 * Checks the drink widget as Launcher places it, going through the provider, the list service and
 * the row factory. The header figures, list rows and icons are read back off the drawn views.
 * Tests change the backend data, whether the backend is up and the login. This covers fallback
 * names and icons, the cached totals and the logged-out toast. The last tests call
 * DrinkNativeModule for pinning, login and refresh.
 */
package com.talvalor.drink

import android.content.ComponentName
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testsupport.Launcher

/** DrinkWidget as placed (provider → DrinkWidgetService → factory), offline and logged out, and DrinkNativeModule. */
@RunWith(RobolectricTestRunner::class)
class DrinkWidgetTest {
    /** Type 1's icon path is not served, type 9 does not exist: both rows fall back. */
    private val ownData = """{"users": [{"id": 1, "token": "demo-token"}], "files": {},
        "drinkTypes": [{"id": 1, "name": "豆浆", "category": "drink", "icon": "static/drink/none.png", "sort": 1}],
        "drinkTargets": [{"id": 1, "userId": 1, "capacity": 1200}],
        "drinkLogs": [{"id": 1, "userId": 1, "time": "today", "type": 1, "capacity": 200, "createTime": "today 07:05:00"},
          {"id": 2, "userId": 1, "time": "today", "type": 9, "capacity": 100, "createTime": "today 21:40:00"},
          {"id": 3, "userId": 1, "time": "today-1", "type": 1, "capacity": 900, "createTime": "today-1 09:00:00"}]}"""

    private fun place() = Launcher.place(DrinkWidget::class.java, R.layout.widget_drink)

    /** Amount, target, percent and progress as the widget shows them. */
    private fun header(widgetId: Int): List<Any> = Launcher.view(widgetId).let {
        // The order is amount, target, percent, then the progress bar's value; that value is an
        // Int, so the list mixes strings and a number.
        listOf(Launcher.text(it, R.id.tv_drink_amount), Launcher.text(it, R.id.tv_drink_target),
            Launcher.text(it, R.id.tv_drink_percent), it.findViewById<ProgressBar>(R.id.pb_drink_progress).progress)
    }

    private fun row(view: View) = listOf(Launcher.text(view, R.id.tv_drink_type), Launcher.text(view, R.id.tv_drink_capacity),
        Launcher.text(view, R.id.tv_drink_time))

    private fun icon(view: View) = view.findViewById<ImageView>(R.id.iv_drink_icon).drawable

    @Test
    fun placedShowsTodaysTotalTargetAndDrinks() {
        Launcher.backend()
        Launcher.login()
        val widget = place()
        // 550 of the 2000 target is 27.5%, shown as 27 in both the percent text and the bar.
        assertEquals(listOf("550ml", "/2000ml", "27%", 27), header(widget))
        val rows = Launcher.rows(widget, R.id.lv_drink_logs)
        assertEquals(listOf(listOf("白开水", "250ml", "08:30"), listOf("绿茶", "300ml", "10:15")), rows.map(::row))
        // each row shows its type's own icon (the backend serves a square of the type's colour)
        assertEquals(listOf(0xFF03A9F4.toInt(), 0xFF8BC34A.toInt()),
            rows.map { (icon(it) as BitmapDrawable).bitmap.getPixel(5, 5) })
    }

    @Test
    fun rowsWithoutTypeOrLoadableIconShowWaterAndTheDefaultIcon() {
        Launcher.backend(ownData)
        Launcher.login()
        val widget = place()
        // Only the two logs dated today count: 200 + 100 = 300 of 1200 is 25%, and the 900 from
        // the day before is left out.
        assertEquals(listOf("300ml", "/1200ml", "25%", 25), header(widget))
        val rows = Launcher.rows(widget, R.id.lv_drink_logs)
        // The log whose type 9 is missing from drinkTypes falls back to a default name. Type 1
        // keeps its own name even though its icon cannot load.
        assertEquals(listOf(listOf("豆浆", "200ml", "07:05"), listOf("水", "100ml", "21:40")), rows.map(::row))
        rows.forEach { assertEquals(R.drawable.ic_drink_default, shadowOf(icon(it)).createdFromResId) }
    }

    @Test
    fun loggedOutWithNothingCachedShowsToastAndTarget2000() {
        Launcher.backend()
        Launcher.logout()
        val widget = place()
        assertEquals("当前未登录，请先到APP内进行登录", ShadowToast.getTextOfLatestToast())
        // With no login and nothing cached, the target falls back to 2000 and every other figure
        // is zero.
        assertEquals(listOf("0ml", "/2000ml", "0%", 0), header(widget))
    }

    @Test
    fun backendDownOrLoggedOutShowsTheLastTotals() {
        Launcher.backend(ownData)
        Launcher.login()
        // This first placement, online and logged in, fills the cache that the next two placements
        // read.
        place()
        Launcher.backendDown()
        // The offline placement repeats the totals fetched before: 300 ml of 1200 at 25%.
        assertEquals(listOf("300ml", "/1200ml", "25%", 25), header(place()))
        Launcher.logout()
        val loggedOut = place()
        assertEquals("当前未登录，请先到APP内进行登录", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("300ml", "/1200ml", "25%", 25), header(loggedOut))
    }

    @Test
    fun addShowDrinkAnswersWhetherThePinWasRequested() {
        val answers = Launcher.Answers()
        val module = Launcher.uni(DrinkNativeModule())
        // The pin answer follows the manager's support flag; both calls share one Answers, which
        // keeps the answers in call order.
        shadowOf(Launcher.manager).setRequestPinAppWidgetSupported(false)
        module.addShowDrink(null, answers)
        shadowOf(Launcher.manager).setRequestPinAppWidgetSupported(true)
        module.addShowDrink(null, answers)
        assertEquals(listOf(mapOf("success" to false, "msg" to "设备不支持固定小组件"),
            mapOf("success" to true, "msg" to "正在请求固定小组件，请查看通知栏确认")), answers.all)
    }

    @Test
    fun setTokenLogsTheWidgetInAndRefreshDataRedrawsEveryWidget() {
        Launcher.backend()
        Launcher.logout()
        val widgets = listOf(place(), place())
        val module = Launcher.uni(DrinkNativeModule())
        // The widgets were placed logged out; setToken gives them a login, and refreshData redraws
        // each one already placed.
        module.setToken("demo-token", 1)
        module.refreshData(null, Launcher.Answers())
        Launcher.settle()
        widgets.forEach { assertEquals(listOf("550ml", "/2000ml", "27%", 27), header(it)) }
        // The refresh redraws the existing widgets and adds none: the count stays at two.
        assertEquals(2, Launcher.manager.getAppWidgetIds(ComponentName(Launcher.app, DrinkWidget::class.java)).size)
    }
}
