/*
 * Response envelope with a code and msg, whose data carries a DrinkEntity.
 */
package com.talvalor.drink.entity

data class DrinkResponse(
    val code: Int,
    val msg: String,
    val data: DrinkEntity
)
