/*
 * Bundles mobile, code and invite for registration; type defaults to 1 when omitted.
 */
package com.bravavan.farmer100k.account.data

data class RegisterReq(
    val mobile: String,
    val code: String,
    val invite: String,
    val type: Int = 1
)
