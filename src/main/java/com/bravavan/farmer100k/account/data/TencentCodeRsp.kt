/*
 * Holds ticket and randstr strings, matching the parameters of the same names in getSmsCode and
 * login.
 */
package com.bravavan.farmer100k.account.data

data class TencentCodeRsp(
    var ticket: String,
    var randstr: String
)
