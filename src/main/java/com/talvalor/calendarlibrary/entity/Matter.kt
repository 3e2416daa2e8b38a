/*
 * Holds a matter record and its optional repeat settings as immutable values. Every field is
 * nullable and defaults to null, so a record can be built from any subset of its fields. Times
 * stay as unparsed strings.
 */
package com.talvalor.calendarlibrary.entity

/**
 * As a data class, equals, hashCode and copy() cover every constructor property, including the
 * nested matterRepeat. The Int flags such as isComplete, status and dayStatus are not
 * range-checked here.
 */
data class Matter(
    val createBy: String? = null,
    val createTime: String? = null,
    val updateBy: String? = null,
    val updateTime: String? = null,
    val remark: String? = null,
    val id: Int? = null,
    val userId: Int? = null,
    val title: String? = null,
    val typeId: Int? = null,
    val categoryId: Int? = null,
    val isComplete: Int? = null,
    val startTime: String? = null,
    val endTime: String? = null,
    val completeTime: String? = null,
    val spendTime: String? = null,
    val repeatId: Int? = null,
    val status: Int? = null,
    val eventIds: String? = null,
    val queryTime: String? = null,
    val queryType: Int? = null,
    val matterRepeat: MatterRepeat? = null,
    val dayStatus: Int? = null,
    val reviewTime: String? = null,
    val icon: String? = null,
    val background: String? = null
) {
    /**
     * Carries its own id and matterId. Nothing here checks that matterId equals the enclosing
     * Matter's id or repeatId.
     */
    data class MatterRepeat(
        val createBy: String? = null,
        val createTime: String? = null,
        val updateBy: String? = null,
        val updateTime: String? = null,
        val remark: String? = null,
        val id: Int? = null,
        val matterId: Int? = null,
        val type: Int? = null,
        val repeatDays: String? = null,
        val repeatWeeks: String? = null,
        val repeatMonths: String? = null,
        val repeatYear: String? = null,
        val warnTime: String? = null,
        val startTime: String? = null,
        val endTime: String? = null,
        val ignoreHoliday: Int? = null,
        val ignoreWeek: Int? = null,
        val status: Int? = null
    )
}
