/*
 * Carries one bank card record of a user as a Parcelable data class.
 */
package com.bravavan.farmer100k.me.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcel read/write code from these constructor properties, so all eight
 * cross a Bundle.
 */
@Parcelize
data class UserBankCardInfoRsp(
    var bank_name: String? = "",
    var bank_no: String? = "",
    var bank_type: String? = "",
    var created_at: String? = "",
    var id: Int = 0,
    var updated_at: String? = "",
    var user_id: Int = 0,
    var bank_sub_branch : String = ""
) : Parcelable
