package com.example.habit.entity

/**
 * 打卡请求
 * 点击日志块，修改一次
 */
data class ToggleReq(
    val viewItemId:Long,    //习惯cardId
    val userId:Int,
    val time:String,        //日志当天 日期摘出来   xxxx-xx-xx
    val status: Int,            //习惯完成状态：0：未完成、1：已完成、2：补打卡
    val remark: String,
)
