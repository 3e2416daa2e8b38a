// Stands in for the app's backend (not the real one): a small HTTP server on 127.0.0.1 that answers
// every call of the seven modules' Retrofit interfaces from a JSON data file, computing each reply.
package backend

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.parser.Feature
import com.alibaba.fastjson.serializer.SerializerFeature
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalTime
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.time.temporal.TemporalAdjusters
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

/**
 * Every call is POST <path> with headers userId and token and a JSON body; the reply is HTTP 200
 * with {code, msg, data}: code 200 on success, 401 (no data) when userId and token do not match a
 * user of the file, 400/403/404 for a bad or foreign request. An unknown path is HTTP 404. A GET
 * serves the images the file's "files" table names (a generated square PNG of the given colour).
 */
class BackendServer(json: String) {
    constructor(file: File) : this(file.readText(Charsets.UTF_8))

    private val store = Store(json)

    /** The live store: the data file's tables as the calls have changed them. */
    val data: JSONObject get() = store.data

    private var server: HttpServer? = null

    val port: Int get() = server?.address?.port ?: error("BackendServer is not started")

    /** "http://127.0.0.1:<port>/", the app's base URL (system property "backend.url"). */
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    /** Binds 127.0.0.1 on port (0 picks a free one) and starts answering. */
    fun start(port: Int = 0): BackendServer {
        check(server == null) { "already started" }
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { exchange -> exchange.use { handle(it) } }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private class Call(val user: JSONObject, val body: JSONObject) {
        val userId: Long get() = user.getLongValue("id")
        fun date(key: String): LocalDate = dateOf(body[key]) ?: LocalDate.now()
        fun long(key: String): Long = body.getLong(key) ?: fail(400, "missing $key")
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.trimStart('/')
        if (ex.requestMethod == "GET") return serveFile(ex, path)
        val route = routes[path] ?: return send(ex, 404, jsonOf("code" to 404, "msg" to "no such path: /$path"))
        if (ex.requestMethod != "POST") return send(ex, 405, jsonOf("code" to 405, "msg" to "POST only"))
        val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val headers = ex.requestHeaders
        val reply = synchronized(store) {
            val user = store.user(headers.getFirst("userId"), headers.getFirst("token"))
                ?: return@synchronized jsonOf("code" to 401, "msg" to "userId and token do not match a user")
            try {
                val body = (if (text.isBlank()) null else JSON.parseObject(text, Feature.OrderedField)) ?: JSONObject()
                jsonOf("code" to 200, "msg" to "操作成功", "data" to route(Call(user, body)))
            } catch (e: ApiError) {
                jsonOf("code" to e.code, "msg" to e.message)
            } catch (e: Exception) {
                jsonOf("code" to 400, "msg" to "bad request: ${e.message}")
            }
        }
        send(ex, 200, reply)
    }

    private fun send(ex: HttpExchange, status: Int, reply: JSONObject) {
        val bytes = JSON.toJSONString(reply, SerializerFeature.WriteMapNullValue,
            SerializerFeature.DisableCircularReferenceDetect).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun serveFile(ex: HttpExchange, path: String) {
        val colour = synchronized(store) { store.data.getJSONObject("files")?.getString(path) }
            ?: return send(ex, 404, jsonOf("code" to 404, "msg" to "no such file: /$path"))
        val bytes = png(Integer.decode(colour))
        ex.responseHeaders.add("Content-Type", "image/png")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    /** A size x size PNG of one RGB colour (0xRRGGBB). */
    private fun png(rgb: Int, size: Int = 32): ByteArray {
        val pixels = ByteArrayOutputStream()
        DeflaterOutputStream(pixels).use { z ->
            repeat(size) { z.write(0); repeat(size) { z.write(rgb shr 16); z.write(rgb shr 8); z.write(rgb) } }
        }
        val bytes = ByteArrayOutputStream()
        val out = DataOutputStream(bytes)
        fun chunk(type: String, body: ByteArray) {
            val crc = CRC32().apply { update(type.toByteArray()); update(body) }
            out.writeInt(body.size); out.writeBytes(type); out.write(body); out.writeInt(crc.value.toInt())
        }
        out.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
        chunk("IHDR", ByteArrayOutputStream().also {
            DataOutputStream(it).apply { writeInt(size); writeInt(size); write(byteArrayOf(8, 2, 0, 0, 0)) }
        }.toByteArray())
        chunk("IDAT", pixels.toByteArray())
        chunk("IEND", ByteArray(0))
        return bytes.toByteArray()
    }

    // ---- shared helpers -------------------------------------------------------------------

    private fun Call.mine(table: String) = store.rows(table).filter { it.getLongValue("userId") == userId }

    private fun Call.own(table: String, id: Long) =
        mine(table).firstOrNull { it.getLongValue("id") == id } ?: fail(404, "no $table row $id for this user")

    private fun sameDay(row: JSONObject, key: String, day: LocalDate) = dateOf(row[key]) == day

    // ---- habit ----------------------------------------------------------------------------

    /** Each habit with seven habitLogs, Monday to Sunday of reviewTime's week. */
    private fun habitWeek(c: Call) = c.date("reviewTime").let(::weekOf).let { week ->
        c.mine("habits").map { habit ->
            habit.copy().apply {
                this["habitLogs"] = week.map { day ->
                    val log = habitLog(habit.getLongValue("id"), day)
                    jsonOf("id" to (log?.get("id") ?: 0), "habitId" to habit["id"], "time" to day.toString(),
                        "status" to (log?.get("status") ?: 0), "dayNum" to (log?.get("dayNum") ?: 0))
                }
            }
        }
    }

    private fun habitLog(habitId: Long, day: LocalDate) =
        store.rows("habitLogs").firstOrNull { it.getLongValue("habitId") == habitId && sameDay(it, "time", day) }

    /** One more check-in of viewItemId on time: dayNum up by one, status 1. */
    private fun habitCheck(c: Call): JSONObject {
        val habit = c.own("habits", c.long("viewItemId"))
        val day = c.date("time")
        val log = habitLog(habit.getLongValue("id"), day) ?: store.insert("habitLogs",
            jsonOf("habitId" to habit["id"], "userId" to c.userId, "time" to day.toString(), "dayNum" to 0))
        log["dayNum"] = log.getIntValue("dayNum") + 1
        log["status"] = 1
        log["updateTime"] = now()
        return log
    }

    private fun habitDelete(c: Call): JSONObject {
        val habitId = c.own("habits", c.long("viewItemId")).getLongValue("id")
        val day = c.date("time")
        return jsonOf("deleted" to store.delete("habitLogs") { it.getLongValue("habitId") == habitId && sameDay(it, "time", day) })
    }

    // ---- matter (shared by the matter and calendar modules) -------------------------------

    private fun matters(c: Call) = c.mine("matters").sortedBy { it.getString("startTime") ?: "" }

    /** With an id: sets isComplete and completeTime. Without: creates an open matter. */
    private fun updateMatter(c: Call): JSONObject {
        val id = c.body.getLong("id") ?: return addMatter(c)
        return c.own("matters", id).apply {
            this["isComplete"] = c.body.getIntValue("isComplete")
            this["completeTime"] = c.body.getString("completeTime") ?: now()
            this["updateTime"] = now()
        }
    }

    private fun addMatter(c: Call): JSONObject {
        val title = c.body.getString("title")?.trim().takeUnless { it.isNullOrEmpty() } ?: fail(400, "missing title")
        val startTime = c.body.getString("startTime") ?: fail(400, "missing startTime")
        dateOf(startTime) ?: fail(400, "empty startTime")
        return store.insert("matters", jsonOf("userId" to c.userId, "title" to title,
            "typeId" to (c.body.getInteger("typeId") ?: 1), "isComplete" to 0, "startTime" to startTime,
            "status" to 0, "remark" to c.body.getString("remark"), "matterRepeat" to (c.body.getJSONObject("matterRepeat")
                ?: JSONObject()).apply { c.body.getString("warnTime")?.let { put("warnTime", it) } },
            "createTime" to now()))
    }

    /** The matters whose startTime falls on queryTime, each with its dayStatus for that day. */
    private fun mattersOfDay(c: Call): List<JSONObject> {
        val day = c.date("queryTime")
        return matters(c).filter { sameDay(it, "startTime", day) }.map { m ->
            val mark = store.rows("matterDays").firstOrNull {
                it.getLongValue("matterId") == m.getLongValue("id") && sameDay(it, "time", day)
            }
            m.copy().apply { this["dayStatus"] = mark?.getIntValue("status") ?: 0; this["queryTime"] = day.toString() }
        }
    }

    private fun updateDayView(c: Call): JSONObject {
        val matter = c.own("matters", c.long("viewItemId"))
        val day = c.date("time")
        val mark = store.rows("matterDays").firstOrNull {
            it.getLongValue("matterId") == matter.getLongValue("id") && sameDay(it, "time", day)
        } ?: store.insert("matterDays", jsonOf("matterId" to matter["id"], "time" to day.toString()))
        mark["status"] = c.body.getIntValue("status")
        return mark
    }

    // ---- calendar -------------------------------------------------------------------------

    /** The days from the Monday on or before the 1st to the Sunday on or after the last day. */
    private fun calendarMonth(c: Call): List<JSONObject> {
        val month = c.body.getString("queryMonth")?.let { YearMonth.parse(it.take(7)) } ?: YearMonth.now()
        val first = month.atDay(1).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
        val last = month.atEndOfMonth().with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY))
        // Entries without a userId (holidays) hold for everyone; a user's own (shifts) come after.
        val entries = store.rows("calendarDays").filter { it["userId"] == null || it.getLongValue("userId") == c.userId }
            .sortedBy { if (it["userId"] == null) 0 else 1 }.groupBy { dateOf(it["date"]) }
        val today = LocalDate.now()
        return (0..ChronoUnit.DAYS.between(first, last)).map { first.plusDays(it) }.map { day ->
            val out = jsonOf("date" to day.toString(), "dateKey" to day.toString(), "solarDay" to day.dayOfMonth,
                "lunarDay" to lunarName(day), "weekDay" to day.dayOfWeek.value, "currentMonth" to (YearMonth.from(day) == month),
                "today" to (day == today), "type" to 0)
            entries[day]?.forEach { entry -> entry.forEach { (k, v) -> if (k != "date" && k != "userId") out[k] = v } }
            out.apply { (get("data") as? JSONObject)?.let { put("data", it.toJSONString()) } }
        }
    }

    // ---- event ----------------------------------------------------------------------------

    /**
     * Each event with nextTime, the next yearly date on or after today (lunar, type 1: of time's
     * lunar month and day, in the leap month when leapMonth is 1), and days.
     */
    private fun events(c: Call): List<JSONObject> {
        val today = LocalDate.now()
        return c.mine("events").map { e ->
            val time = dateOf(e["time"])
            val next = if (e.getIntValue("type") == 1) time?.let { nextLunar(it, e.getIntValue("leapMonth") == 1, today) }
            else time?.withYear(today.year)?.let { if (it < today) time.withYear(today.year + 1) else it }
            e.copy().apply {
                this["nextTime"] = next?.toString()
                this["days"] = next?.let { ChronoUnit.DAYS.between(today, it) } ?: 0
            }
        }.sortedBy { it.getLongValue("days") }
    }

    // ---- schedule -------------------------------------------------------------------------

    /**
     * Whether schedule s falls on day: within [startDate, endDate] (either may be absent) and by
     * repeatType: 0/absent once (on startDate), 1 daily, 2 weekly (ISO weekdays in repeatTime,
     * "1,3,5", else startDate's weekday), 3 monthly (startDate's day), 4 yearly.
     */
    private fun fallsOn(s: JSONObject, day: LocalDate): Boolean {
        val start = dateOf(s["startDate"])
        val end = dateOf(s["endDate"])
        if (start != null && day < start || end != null && day > end) return false
        return when (s.getIntValue("repeatType")) {
            1 -> true
            2 -> s.getString("repeatTime")?.takeIf { it.isNotBlank() }?.split(',')?.map { it.trim().toInt() }
                ?.contains(day.dayOfWeek.value) ?: (start?.dayOfWeek == day.dayOfWeek)
            3 -> start?.dayOfMonth == day.dayOfMonth
            4 -> start != null && start.month == day.month && start.dayOfMonth == day.dayOfMonth
            else -> start == day
        }
    }

    private fun scheduleLog(scheduleId: Long, day: LocalDate) =
        store.rows("scheduleLogs").firstOrNull { it.getLongValue("scheduleId") == scheduleId && sameDay(it, "time", day) }

    /** The schedules that fall on time, by startTime, each with that day's scheduleLog or null. */
    private fun schedules(c: Call): List<JSONObject> {
        val day = c.date("time")
        return c.mine("schedules").filter { fallsOn(it, day) }.sortedBy { it.getString("startTime") ?: "" }.map { s ->
            val log = scheduleLog(s.getLongValue("id"), day)
            s.copy().apply {
                this["time"] = day.toString()
                this["scheduleLog"] = log
                this["isCompleted"] = log?.getIntValue("status") == 1
            }
        }
    }

    /** Creates or updates the log of (scheduleId, time). */
    private fun scheduleToggle(c: Call): JSONObject {
        val schedule = c.own("schedules", c.long("scheduleId"))
        val day = dateOf(c.body["time"]) ?: fail(400, "missing time")
        val log = scheduleLog(schedule.getLongValue("id"), day)
            ?: store.insert("scheduleLogs", jsonOf("scheduleId" to schedule["id"], "time" to day.toString()))
        log["status"] = c.body.getIntValue("status")
        return log
    }

    // ---- points ---------------------------------------------------------------------------

    private fun pointsEvent(id: Long) = store.rows("pointsEvents").firstOrNull { it.getLongValue("id") == id }

    /** The user's default person: users[].defaultPersonId, else the first person of an event the user created. */
    private fun defaultPerson(c: Call): JSONObject? {
        val persons = store.rows("pointsPersons")
        val id = c.user.getLong("defaultPersonId")
        return if (id != null) persons.firstOrNull { it.getLongValue("id") == id }
        else persons.firstOrNull { pointsEvent(it.getLongValue("eventsId"))?.getLongValue("userId") == c.userId }
    }

    /** A person of an event the user created or holds their default person; else 403. */
    private fun Call.person(): JSONObject {
        val id = body.getLong("personId") ?: defaultPerson(this)?.getLongValue("id") ?: fail(404, "no person")
        val person = store.rows("pointsPersons").firstOrNull { it.getLongValue("id") == id } ?: fail(404, "no person $id")
        val eventsId = person.getLongValue("eventsId")
        body.getLong("eventsId")?.let { if (it != eventsId) fail(400, "person $id is not in event $it") }
        val creator = pointsEvent(eventsId)?.getLongValue("userId")
        if (creator != userId && defaultPerson(this)?.getLongValue("eventsId") != eventsId) fail(403, "not your event")
        return person
    }

    private fun records(person: JSONObject) =
        store.rows("pointsRecords").filter { it.getLongValue("personId") == person.getLongValue("id") }

    /** The person with userId = the event's creator and scores summed from all their records. */
    private fun personView(person: JSONObject): JSONObject {
        val scores = records(person).map { it.getIntValue("score") }
        return person.copy().apply {
            this["userId"] = pointsEvent(person.getLongValue("eventsId"))?.get("userId")
            this["residueScore"] = person.getIntValue("residueScore") + scores.sum()
            this["totalScore"] = person.getIntValue("totalScore") + scores.filter { it > 0 }.sum()
        }
    }

    /** The rules of the person's event, each with seven pointsRecords for queryDay's week. */
    private fun pointsList(c: Call): List<JSONObject> {
        val person = c.person()
        val week = weekOf(c.date("queryDay"))
        val recs = records(person)
        return store.rows("pointsRules").filter { it.getLongValue("eventsId") == person.getLongValue("eventsId") }
            .sortedWith(compareBy({ it.getIntValue("seq") }, { it.getLongValue("id") })).map { rule ->
                rule.copy().apply {
                    this["score"] = rule.getString("score")
                    this["pointsRecords"] = week.map { day ->
                        recs.firstOrNull { it.getLongValue("pointsId") == rule.getLongValue("id") && sameDay(it, "time", day) }
                            ?.copy()?.apply { this["status"] = 0 }
                            ?: jsonOf("time" to day.toString(), "eventsId" to person["eventsId"], "personId" to person["id"],
                                "pointsId" to rule["id"], "status" to 1)
                    }
                }
            }
    }

    /** {pointsPerson, total, award, punishment}: sums of the person's scores in queryDay's week. */
    private fun pointsCount(c: Call): JSONObject {
        val person = c.person()
        val week = weekOf(c.date("queryDay"))
        val scores = records(person).filter { dateOf(it["time"]) in week }.map { it.getIntValue("score") }
        return jsonOf("pointsPerson" to personView(person), "total" to scores.sum(),
            "award" to scores.filter { it > 0 }.sum(), "punishment" to scores.filter { it < 0 }.sum())
    }

    /** Sets the score of (pointsId, person, time); without a score, the rule's. */
    private fun pointsToggle(c: Call): JSONObject {
        val person = c.person()
        val rule = store.rows("pointsRules").firstOrNull {
            it.getLongValue("id") == c.long("pointsId") && it.getLongValue("eventsId") == person.getLongValue("eventsId")
        } ?: fail(404, "no rule ${c.body["pointsId"]} in this event")
        val day = dateOf(c.body["time"]) ?: fail(400, "missing time")
        val record = records(person).firstOrNull { it.getLongValue("pointsId") == rule.getLongValue("id") && sameDay(it, "time", day) }
            ?: store.insert("pointsRecords", jsonOf("userId" to c.userId, "eventsId" to person["eventsId"],
                "personId" to person["id"], "pointsId" to rule["id"], "time" to day.toString(), "createTime" to now()))
        record["score"] = c.body.getString("score")?.toDoubleOrNull()?.toInt() ?: rule.getString("score").toDouble().toInt()
        return record
    }

    private fun pointsDelete(c: Call): JSONObject {
        val person = c.person()
        val pointsId = c.long("pointsId")
        val day = dateOf(c.body["time"]) ?: fail(400, "missing time")
        return jsonOf("deleted" to store.delete("pointsRecords") {
            it.getLongValue("personId") == person.getLongValue("id") && it.getLongValue("pointsId") == pointsId && sameDay(it, "time", day)
        })
    }

    // ---- drink ----------------------------------------------------------------------------

    private fun drinkType(id: Long) = store.rows("drinkTypes").firstOrNull { it.getLongValue("id") == id }

    /** {capacityAll, drinkLogs (with typeName, typeIcon), target} for the day `time`. */
    private fun drinkDay(c: Call): JSONObject {
        val day = c.date("time")
        val logs = c.mine("drinkLogs").filter { sameDay(it, "time", day) }.sortedBy { it.getString("createTime") ?: "" }
            .map { log ->
                val type = drinkType(log.getLongValue("type"))
                log.copy().apply { this["typeName"] = type?.getString("name"); this["typeIcon"] = type?.getString("icon") }
            }
        return jsonOf("capacityAll" to logs.sumOf { it.getIntValue("capacity") }, "drinkLogs" to logs,
            "target" to c.mine("drinkTargets").firstOrNull())
    }

    /** The types of category (default "drink") shared (no userId) or the user's own, by sort. */
    private fun drinkTypes(c: Call): List<JSONObject> {
        val category = c.body.getString("category") ?: "drink"
        return store.rows("drinkTypes").filter {
            (it.getString("category") ?: "drink") == category && (it["userId"] == null || it.getLongValue("userId") in setOf(0L, c.userId))
        }.sortedBy { it.getIntValue("sort") }
    }

    /** Appends a log; createTime is time's date with the current clock time. */
    private fun drinkSave(c: Call): JSONObject {
        val type = c.long("type")
        drinkType(type) ?: fail(404, "no drink type $type")
        val capacity = c.body.getString("capacity")?.trim()?.toIntOrNull()?.takeIf { it > 0 } ?: fail(400, "capacity must be a positive number")
        val day = c.date("time")
        return store.insert("drinkLogs", jsonOf("userId" to c.userId, "time" to day.toString(), "type" to type,
            "capacity" to capacity, "status" to 0, "remark" to c.body.getString("remark"),
            "createTime" to "$day ${LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"))}"))
    }

    private val routes: Map<String, (Call) -> Any?> = mapOf(
        "modules/habit/appWeekAndMonthList" to ::habitWeek,
        "modules/habitLog/appUpdate" to ::habitCheck,
        "modules/habitLog/appDeleteLog" to ::habitDelete,
        "modules/matter/getMatterList" to ::matters,
        "modules/matter/updateMatter" to ::updateMatter,
        "modules/schedule/getScheduleList" to ::schedules,
        "modules/schedule/toggleCheck" to ::scheduleToggle,
        "modules/calendar/getCalendarList" to ::calendarMonth,
        "modules/calendar/getMatterList" to ::mattersOfDay,
        "modules/calendar/addMatter" to ::addMatter,
        "modules/calendar/updateDayView" to ::updateDayView,
        "modules/event/getEventList" to ::events,
        "modules/points/appDefaultPerson" to { c -> defaultPerson(c)?.let(::personView) },
        "modules/points/appPointsList" to ::pointsList,
        "modules/points/appPointsCount" to ::pointsCount,
        "modules/points/toggleCheck" to ::pointsToggle,
        "modules/points/deleteLog" to ::pointsDelete,
        "modules/drink/getDrinkList" to ::drinkDay,
        "modules/drink/getDrinkTypes" to ::drinkTypes,
        "modules/drink/saveDrinkLog" to ::drinkSave,
    )
}

/** `<data-file> [port]` (default port 8080): serves the file until the process is stopped. */
fun main(args: Array<String>) {
    val file = File(args.getOrNull(0) ?: "stubs/backend/data.json")
    val server = BackendServer(file).start(args.getOrNull(1)?.toInt() ?: 8080)
    println("Backend stand-in listening on ${server.baseUrl} (data: ${file.path}); Ctrl-C stops it")
}
