/*
 * The habit module's HabitApi client, rebuilt whenever the backend URL setting changes.
 */
package com.example.habit.util

import com.example.habit.service.HabitApi
import uni.UNI5D503AD.BackendClient

object RetrofitClient : BackendClient<HabitApi>(HabitApi::class.java)
