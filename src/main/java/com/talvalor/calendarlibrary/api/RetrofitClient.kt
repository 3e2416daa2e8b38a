/*
 * The calendar module's CalendarApi client, rebuilt whenever the backend URL setting changes.
 */
package com.talvalor.calendarlibrary.api

import uni.UNI5D503AD.BackendClient

object RetrofitClient : BackendClient<CalendarApi>(CalendarApi::class.java)
