/*
 * Reply to a save, holding only a code and msg.
 */
package com.talvalor.drink.entity

data class DrinkSaveResponse(
    val code: Int,
    val msg: String
)
