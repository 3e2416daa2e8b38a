/*
 * The schedule module's ScheduleApi client, rebuilt whenever the backend URL setting changes.
 */
package com.liu.schedule.api

import uni.UNI5D503AD.BackendClient

object RetrofitClient : BackendClient<ScheduleApi>(ScheduleApi::class.java)
