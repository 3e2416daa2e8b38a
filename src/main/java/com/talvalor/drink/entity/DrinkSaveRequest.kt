/*
 * Request body for saving a drink; capacity is sent as a string.
 */
package com.talvalor.drink.entity

data class DrinkSaveRequest(
    val type: Int,
    val capacity: String,
    val time: String,
    val remark: String
)
