/*
 * Drives the add-drink screen under Robolectric against the backend Launcher starts. It covers
 * opening the screen from the widget, choosing a type and an amount, input checks, failed saves
 * and closing. Each test sets up the backend and the login first, then builds the activity through
 * open(). It reads the result back from views, from the latest toast and from the backend's
 * drinkLogs array. A tag or quick amount counts as chosen only when its current text colour equals
 * white.
 */
package com.talvalor.drink

import android.content.Intent
import android.view.MotionEvent
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testsupport.Launcher

/** The add-drink screen the widget's add button opens. */
@RunWith(RobolectricTestRunner::class)
class AddDrinkActivityTest {
    /**
     * Text colour that marks a chosen type tag or a lit quick amount; tags() and lit() compare
     * against it exactly, so any other shade reads as unselected.
     */
    private val white = 0xFFFFFFFF.toInt()

    /**
     * Builds the activity through Robolectric's full setup with the given intent, by default a
     * plain explicit one. It then calls Launcher.settle so that work started on opening has had
     * its turn before a test reads views.
     */
    private fun open(intent: Intent = Intent(Launcher.app, AddDrinkActivity::class.java)): AddDrinkActivity =
        Robolectric.buildActivity(AddDrinkActivity::class.java, intent).setup().get().also { Launcher.settle() }

    /** The type tags, row by row. */
    private fun AddDrinkActivity.tags(): List<TextView> = findViewById<LinearLayout>(R.id.ll_drink_types).let { box ->
        (0 until box.childCount).flatMap { r -> (box.getChildAt(r) as LinearLayout).let { row -> (0 until row.childCount).map { row.getChildAt(it) as TextView } } }
    }

    /**
     * check fails the test when performClick returns false, which happens when the view has no
     * click listener, so a dead button cannot pass silently.
     */
    private fun AddDrinkActivity.click(id: Int) = check(findViewById<TextView>(id).performClick())

    /**
     * Sets the field's text directly, with no click, so the quick-amount highlight must follow
     * text changes on their own.
     */
    private fun AddDrinkActivity.type(text: String) = findViewById<EditText>(R.id.et_capacity).setText(text)

    /**
     * A save may call the backend, so the settle after the click lets the reply land before the
     * test checks the toast, isFinishing or the stored logs.
     */
    private fun AddDrinkActivity.save() = click(R.id.btn_save).also { Launcher.settle() }

    /** The quick amounts shown lit. */
    private fun AddDrinkActivity.lit() = listOf(R.id.btn_quick_100 to "100", R.id.btn_quick_200 to "200",
        R.id.btn_quick_300 to "300", R.id.btn_quick_500 to "500").filter { findViewById<TextView>(it.first).currentTextColor == white }.map { it.second }

    @Test
    fun addButtonOpensTheScreenAndSavingRedrawsEveryWidget() {
        val backend = Launcher.backend()
        Launcher.login()
        val widgets = listOf(Launcher.place(DrinkWidget::class.java, R.layout.widget_drink),
            Launcher.place(DrinkWidget::class.java, R.layout.widget_drink))
        Launcher.tap(Launcher.view(widgets[0]).findViewById(R.id.btn_add_drink))
        val started = shadowOf(Launcher.app).nextStartedActivity
        assertEquals(AddDrinkActivity::class.java.name, started.component!!.className)
        // The intent the widget started is the one used to open the screen, so its extras reach
        // the activity.
        val screen = open(started)

        val tags = screen.tags()
        assertEquals(listOf("白开水", "绿茶", "咖啡"), tags.map { it.text.toString() })
        // The first tag starts chosen; clicking the second moves the white so that exactly one tag
        // stays lit.
        assertEquals(listOf(true, false, false), tags.map { it.currentTextColor == white })
        tags[1].performClick()
        assertEquals(listOf(false, true, false), tags.map { it.currentTextColor == white })

        screen.click(R.id.btn_quick_300)
        screen.save()
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        assertTrue(screen.isFinishing)
        // The data starts with three logs, so the new log lands at index 3; the test expects type
        // 2 after the second tag was chosen.
        val saved = backend.data.getJSONArray("drinkLogs").getJSONObject(3)
        assertEquals(listOf(1, 2, 300), listOf(saved.getIntValue("userId"), saved.getIntValue("type"), saved.getIntValue("capacity")))
        widgets.forEach { w ->
            val root = Launcher.view(w)
            // Both widgets must redraw, not only the one tapped: 550 ml plus 300 gives 850, and
            // 850 of the 2000 target is 42.5, shown as 42%, so the percent is cut rather than
            // rounded.
            assertEquals(listOf("850ml", "42%"), listOf(Launcher.text(root, R.id.tv_drink_amount), Launcher.text(root, R.id.tv_drink_percent)))
        }
    }

    @Test
    fun quickButtonsAndTypingLightTheMatchingAmount() {
        Launcher.backend()
        Launcher.login()
        val screen = open()
        assertEquals(emptyList<String>(), screen.lit())
        screen.click(R.id.btn_quick_100)
        assertEquals("100", screen.findViewById<EditText>(R.id.et_capacity).text.toString())
        assertEquals(listOf("100"), screen.lit())
        screen.click(R.id.btn_quick_500)
        assertEquals(listOf("500"), screen.lit())
        screen.type("200")
        assertEquals(listOf("200"), screen.lit())
        screen.type("250")
        // 250 matches none of 100, 200, 300 or 500, so typing it clears the highlight instead of
        // keeping the last one.
        assertEquals(emptyList<String>(), screen.lit())
    }

    @Test
    fun emptyOrNonPositiveWholeAmountsAreRefused() {
        val backend = Launcher.backend()
        Launcher.login()
        val screen = open()
        // An empty field gets its own toast; every other refused value (not a number, zero,
        // negative or a fraction) shares the second toast.
        mapOf("" to "请输入喝水量", "abc" to "请输入有效的喝水量", "0" to "请输入有效的喝水量",
            "-5" to "请输入有效的喝水量", "1.5" to "请输入有效的喝水量").forEach { (amount, message) ->
            screen.type(amount)
            screen.save()
            // The amount doubles as the assertion message, so a failure names the input that
            // slipped through.
            assertEquals(amount, message, ShadowToast.getTextOfLatestToast())
        }
        assertFalse(screen.isFinishing)
        // No refused attempt reached the backend: the log count stays at the three seeded entries.
        assertEquals(3, backend.data.getJSONArray("drinkLogs").size)
    }

    @Test
    fun withoutTypesTheScreenSaysSoAndRefusesToSave() {
        Launcher.backend()
        // Logged out, no types load, so the box holds one plain text row instead of LinearLayout
        // rows, which is why this cast differs from tags().
        Launcher.logout()
        val screen = open()
        val box = screen.findViewById<LinearLayout>(R.id.ll_drink_types)
        assertEquals(listOf("暂无饮品类型"), (0 until box.childCount).map { (box.getChildAt(it) as TextView).text.toString() })
        screen.type("200")
        screen.save()
        assertEquals("请选择饮品类型", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
    }

    @Test
    fun failedOrRefusedSaveSaysSoAndKeepsTheScreenOpen() {
        val backend = Launcher.backend()
        Launcher.login()
        val screen = open()
        // The screen loaded its types under the good login; only the save runs under a token the
        // backend refuses.
        Launcher.login(token = "stale-token")
        screen.type("200")
        screen.save()
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
        assertEquals(3, backend.data.getJSONArray("drinkLogs").size)
        Launcher.login()
        Launcher.backendDown()
        // The reset means the next assertion can only see a toast from this save, not the one left
        // over from the refused save.
        ShadowToast.reset()
        screen.save()
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
    }

    @Test
    fun cancelAndATouchOutsideClose() {
        Launcher.backend()
        Launcher.login()
        val cancelled = open()
        cancelled.click(R.id.btn_cancel)
        assertTrue(cancelled.isFinishing)
        val touched = open()
        // An ACTION_OUTSIDE event at a point off the window must close the screen, as cancel does.
        touched.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -10f, -10f, 0))
        assertTrue(touched.isFinishing)
    }
}
