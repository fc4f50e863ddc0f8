/*
 * Stores one account's phone, password and login time as mutable fields.
 */
package com.bravavan.farmer100k.account.data

data class AccountRecordResult(
    /**
     * 当前登录时间
     */
    var currentTime: Long,
    /**
     * 账号
     */
    var phone: String,
    /**
     * 密码
     */
    var pwd: String
)
