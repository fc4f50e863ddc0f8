/*
 * Pairs a mobile number with an integer type for an SMS code request.
 */
package com.bravavan.farmer100k.account.data

data class SmsReq(
    val mobile: String,
    val type: Int
)
