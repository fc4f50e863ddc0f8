/*
 * Holds the user id and token returned by both the register and login calls.
 */
package com.bravavan.farmer100k.account.data

data class RegisterRsp(
    var user_id: String,
    var token: String
)
