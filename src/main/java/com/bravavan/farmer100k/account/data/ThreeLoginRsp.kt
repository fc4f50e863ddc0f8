/*
 * Holds a user id, a phone number and an is_bind_phone flag stored as an Int.
 */
package com.bravavan.farmer100k.account.data

data class ThreeLoginRsp(
    var user_id:String,
    var phone:String,
    var is_bind_phone:Int
)
