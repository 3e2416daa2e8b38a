// Stands in for the app's backend (not the real one): the Chinese lunar calendar behind the
// calendar's lunar days and the lunar anniversaries, worked out by ICU4J's ChineseCalendar.
package backend

import com.ibm.icu.util.Calendar
import com.ibm.icu.util.ChineseCalendar
import java.time.LocalDate

/** The Julian day number of 1970-01-01, LocalDate's epoch day 0. */
private const val EPOCH_JULIAN_DAY = 2440588L

private val LUNAR_MONTHS = listOf("正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "腊月")

private const val DIGITS = "一二三四五六七八九十"

/** day in the lunar calendar: EXTENDED_YEAR, MONTH (0-based), IS_LEAP_MONTH and DAY_OF_MONTH. */
private fun lunar(day: LocalDate) =
    ChineseCalendar().apply { clear(); set(Calendar.JULIAN_DAY, (day.toEpochDay() + EPOCH_JULIAN_DAY).toInt()) }

private fun ChineseCalendar.solar(): LocalDate = LocalDate.ofEpochDay(get(Calendar.JULIAN_DAY) - EPOCH_JULIAN_DAY)

/** The lunar text under day: on a lunar month's first day its name (闰 before a leap month's), else the day's. */
internal fun lunarName(day: LocalDate): String = lunar(day).run {
    val d = get(Calendar.DAY_OF_MONTH)
    if (d == 1) (if (get(ChineseCalendar.IS_LEAP_MONTH) == 1) "闰" else "") + LUNAR_MONTHS[get(Calendar.MONTH)]
    else when { d <= 10 -> "初"; d < 20 -> "十"; d == 20 -> "二"; d < 30 -> "廿"; else -> "三" } + DIGITS[(d - 1) % 10]
}

/**
 * The first solar date on or after from whose lunar month and day are first's: in the leap month
 * when leap and that lunar year has one, else in the plain month; a day the month lacks (30) falls
 * on its last day.
 */
internal fun nextLunar(first: LocalDate, leap: Boolean, from: LocalDate): LocalDate {
    val (month, day) = lunar(first).run { get(Calendar.MONTH) to get(Calendar.DAY_OF_MONTH) }
    val year = lunar(from).get(Calendar.EXTENDED_YEAR)
    return (year..year + 1).map { y ->
        fun start(inLeap: Boolean) = ChineseCalendar().apply {
            clear(); set(Calendar.EXTENDED_YEAR, y); set(Calendar.MONTH, month)
            set(ChineseCalendar.IS_LEAP_MONTH, if (inLeap) 1 else 0); set(Calendar.DAY_OF_MONTH, 1)
        }
        // A year without that leap month gives the month after; the plain month stands in then.
        val start = start(leap).takeIf { !leap || it.get(ChineseCalendar.IS_LEAP_MONTH) == 1 && it.get(Calendar.MONTH) == month }
            ?: start(false)
        start.apply { set(Calendar.DAY_OF_MONTH, minOf(day, getActualMaximum(Calendar.DAY_OF_MONTH))) }.solar()
    }.first { it >= from }
}
