/*
 * Holds a code, message and list of Matter items; the no-argument constructor gives code 0, an
 * empty message and an empty list.
 */
package com.talvalor.calendarlibrary.entity

data class MatterResponse(
    val code: Int,
    val msg: String,
    val data: List<Matter>
) {
    // 默认构造函数
    constructor() : this(0, "", emptyList())
}
