/*
 * Task status result holding two required integers with no defaults.
 */
package com.bravavan.farmer100k.me.data

data class TaskStatusRsp (

    var is_finish: Int,

    var total_money: Int

)
