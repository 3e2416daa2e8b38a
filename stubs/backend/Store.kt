// Stands in for the app's backend (not the real one): the data store behind BackendServer, read
// from a JSON data file (see data.json and the README) and changed in memory by the write calls.
package backend

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.parser.Feature
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

internal val STAMP: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

/** A failed call: the reply carries this code and msg and no data. */
internal class ApiError(val code: Int, msg: String) : Exception(msg)

internal fun fail(code: Int, msg: String): Nothing = throw ApiError(code, msg)

internal fun now(): String = LocalDateTime.now().format(STAMP)

/** The date part (first ten characters, yyyy-MM-dd) of a date or timestamp; null when absent. */
internal fun dateOf(value: Any?): LocalDate? {
    val s = (value as? String)?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    return try {
        LocalDate.parse(s.take(10))
    } catch (e: Exception) {
        fail(400, "not a yyyy-MM-dd date: $s")
    }
}

/** The Monday-to-Sunday week holding day. */
internal fun weekOf(day: LocalDate): List<LocalDate> =
    day.with(DayOfWeek.MONDAY).let { monday -> (0L..6L).map { monday.plusDays(it) } }

/** A shallow copy, so a reply can add fields without changing the store. */
internal fun JSONObject.copy(): JSONObject = JSONObject(LinkedHashMap(this))

internal fun jsonOf(vararg pairs: Pair<String, Any?>): JSONObject =
    JSONObject(LinkedHashMap<String, Any?>().apply { pairs.forEach { put(it.first, it.second) } })

/**
 * The data file as one fastjson object of named tables (arrays of rows). A string of the form
 * "today", "today+N" or "today-N", optionally followed by " HH:mm:ss", is replaced at load time by
 * that date (yyyy-MM-dd) relative to the day the file is loaded, wherever it appears.
 */
internal class Store(json: String, private val today: LocalDate = LocalDate.now()) {
    val data: JSONObject = resolve(JSON.parseObject(json, Feature.OrderedField) ?: JSONObject()) as JSONObject

    private fun resolve(value: Any?): Any? = when (value) {
        is JSONObject -> value.apply { keys.toList().forEach { put(it, resolve(get(it))) } }
        is JSONArray -> value.apply { indices.forEach { set(it, resolve(get(it))) } }
        is String -> RELATIVE.matchEntire(value)?.let { m ->
            today.plusDays(m.groupValues[1].ifEmpty { "0" }.toLong()).toString() + m.groupValues[2]
        } ?: value
        else -> value
    }

    fun table(name: String): JSONArray = data.getJSONArray(name) ?: JSONArray().also { data[name] = it }

    fun rows(name: String): List<JSONObject> = table(name).map { it as JSONObject }

    /** Adds row to the table under the next free id and returns the stored row. */
    fun insert(name: String, row: JSONObject): JSONObject =
        jsonOf("id" to (rows(name).maxOfOrNull { it.getLongValue("id") } ?: 0L) + 1).apply { putAll(row); table(name).add(this) }

    fun delete(name: String, where: (JSONObject) -> Boolean): Int {
        val gone = rows(name).filter(where)
        table(name).removeAll(gone)
        return gone.size
    }

    /** The user whose id and token both match, or null. */
    fun user(id: String?, token: String?): JSONObject? =
        rows("users").firstOrNull { it.getString("id") == id?.trim() && token != null && it.getString("token") == token }

    companion object {
        private val RELATIVE = Regex("""today([+-]\d+)?([ T].*)?""")
    }
}
