/*
 * Pairs a user id string with a phone number string.
 */
package com.bravavan.farmer100k.account.data

data class FastLoginRsp(
    var user_id: String,
    var phone: String
)
