/*
 * Drives a Robolectric run in a fixed order: Launcher.backend first, then each module's setToken
 * through Launcher.uni, then, for each widget, Launcher.place followed by show. show fills the
 * named lists through Launcher.rows before taking the root with Launcher.view. It then flattens
 * the visible texts with texts and renders the root into a PNG. All seven modules get the same
 * token and the same numeric argument 1.
 */
package example

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import testsupport.Launcher

/**
 * The start: does the hosts' part and shows each widget. Starts the backend stand-in on
 * stubs/backend/data.json, logs in through each module's native module as a uni-app page would,
 * places one of each widget as a launcher would, binds its list services, prints the texts each
 * widget shows and writes it, rows included, to target/example/<widget>.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WidgetsExample {
    @Test
    fun showEveryWidget() {
        Launcher.backend()
        val token = "demo-token"
        Launcher.uni(com.example.habit.MyNativeModule()).setToken(token, 1)
        Launcher.uni(com.lanretro.matter.MatterNativeModule()).setToken(token, 1)
        Launcher.uni(com.liu.schedule.MyNativeModule()).setToken(token, 1)
        Launcher.uni(com.talvalor.calendarlibrary.CalendarNativeModule()).setToken(token, 1)
        Launcher.uni(com.talvalor.event.EventNativeModule()).setToken(token, 1)
        Launcher.uni(com.talvalor.points.MyNativeModule()).setToken(token, 1)
        Launcher.uni(com.talvalor.drink.DrinkNativeModule()).setToken(token, 1)

        // place returns the widget id; the ids after it name the lists whose rows are filled (four
        // for matter, two for calendar).
        show("habit", Launcher.place(com.example.habit.HabitWidget::class.java, com.example.habit.R.layout.widget_habit_layout),
            com.example.habit.R.id.lv_habit)
        show("matter", Launcher.place(com.lanretro.matter.MatterWidget::class.java, com.lanretro.matter.R.layout.widget_matter),
            com.lanretro.matter.R.id.lv_matter_1, com.lanretro.matter.R.id.lv_matter_2,
            com.lanretro.matter.R.id.lv_matter_3, com.lanretro.matter.R.id.lv_matter_4)
        show("schedule", Launcher.place(com.liu.schedule.ScheduleWidget::class.java, com.liu.schedule.R.layout.widget_schedule),
            com.liu.schedule.R.id.ll_task_container)
        show("calendar", Launcher.place(com.talvalor.calendarlibrary.CalendarWidget::class.java,
            com.talvalor.calendarlibrary.R.layout.widget_calendar),
            com.talvalor.calendarlibrary.R.id.gv_calendar, com.talvalor.calendarlibrary.R.id.lv_todo)
        show("event", Launcher.place(com.talvalor.event.EventWidget::class.java, com.talvalor.event.R.layout.widget_event),
            com.talvalor.event.R.id.lv_event)
        show("points", Launcher.place(com.talvalor.points.PointWidget::class.java, com.talvalor.points.R.layout.widget_points_layout),
            com.talvalor.points.R.id.lv_points)
        show("drink", Launcher.place(com.talvalor.drink.DrinkWidget::class.java, com.talvalor.drink.R.layout.widget_drink),
            com.talvalor.drink.R.id.lv_drink_logs)
    }

    private fun show(name: String, widgetId: Int, vararg lists: Int) {
        // Each list gets its rows and adapter here, before the root is taken below for printing
        // and drawing.
        lists.forEach { Launcher.rows(widgetId, it) }
        val root = Launcher.view(widgetId)
        println("== $name widget")
        println(texts(root).joinToString("\n") { "  $it" })
        // The size comes from Launcher's layout, 1080 by 1200 pixels; with a width or height of
        // zero, createBitmap would throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        // Unpainted ARGB_8888 pixels are transparent, so a white fill gives the PNG a visible
        // background.
        bitmap.eraseColor(Color.WHITE)
        root.draw(Canvas(bitmap))
        val file = File("target/example/$name.png").apply { parentFile.mkdirs() }
        // PNG is lossless, so the quality value 100 has no effect on the output.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  -> $file")
    }

    /** The shown texts, one line per row of the view tree (a row's texts joined). */
    private fun texts(view: View): List<String> = when {
        // Hidden or gone subtrees add nothing, so only text a user could see is printed.
        view.visibility != View.VISIBLE -> emptyList()
        // Blank text views are dropped so they add no empty lines.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> {
            val children = (0 until view.childCount).map { texts(view.getChildAt(it)) }
            // A group whose children each give at most one line becomes one row: children giving
            // "Water", nothing and "250ml" become "Water  250ml". If any child gives two or more
            // lines, all the lines stay separate.
            if (children.all { it.size <= 1 }) listOf(children.flatten().joinToString("  ")).filter { it.isNotBlank() }
            else children.flatten()
        }
        else -> emptyList()
    }
}
