/*
 * Carries only a user id string, with no token or phone.
 */
package com.bravavan.farmer100k.account.data

data class LoginRsp(
    var user_id: String
)
