/*
 * Carries two nullable text fields, each defaulting to an empty string.
 */
package com.bravavan.farmer100k.me.data

data class AgreementRsp(var privacy_policy: String? = "",

                        var user_agreement: String? = ""
)
