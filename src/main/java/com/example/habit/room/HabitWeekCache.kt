/*
 * One habit's id, name, optional icon and seven nullable Int day slots.
 */
package com.example.habit.room

data class HabitWeekCache(
    val id: Int,
    val name: String,
    val icon: String?,
    val st1: Int?, val st2: Int?, val st3: Int?,
    val st4: Int?, val st5: Int?, val st6: Int?, val st7: Int?
)
