package com.talvalor.points.util

import uni.UNI5D503AD.LoginPreferences

/**
 * The login, and the points board's default event and person (eventsId, personId, personName,
 * createUserId in "AppPrefs"; -1 means none yet), read afresh on every call.
 */
object AppPreferences : LoginPreferences() {
    @get:JvmName("eventsId")
    val eventsId: Long get() = prefs?.getLong("eventsId", -1L) ?: -1L

    fun getEventsId(): Long = eventsId

    @get:JvmName("personId")
    val personId: Long get() = prefs?.getLong("personId", -1L) ?: -1L

    fun getPersonId(): Long = personId

    fun getPersonName(): String = prefs?.getString("personName", null) ?: ""

    fun getCreateUserId(): Long = prefs?.getLong("createUserId", -1L) ?: -1L

    fun saveEventInfo(eventsId: Long, personId: Long, personName: String, createUserId: Long) {
        prefs?.edit()
            ?.putLong("eventsId", eventsId)
            ?.putLong("personId", personId)
            ?.putString("personName", personName)
            ?.putLong("createUserId", createUserId)
            ?.apply()
    }
}
