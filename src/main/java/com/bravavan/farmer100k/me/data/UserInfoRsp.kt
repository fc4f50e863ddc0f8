/*
 * Carries a user's profile, balances, level and invite data as one Parcelable data class whose
 * every field has a default, so it builds with no arguments.
 */
package com.bravavan.farmer100k.me.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The strings default to empty but are nullable, so readers must still check for null; nickname is
 * the only non-null String.
 */
@Parcelize
data class UserInfoRsp(
    var amonut: Double = 0.0,
    var autograph: String? = "",
    var card: String? = "",
    var card_back: String? = "",
    var card_straight: String? = "",
    var gold_point: Double = 0.0,
    var head: String? = "",
    var invite_code: String? = "",
    var invite_num: Int = 0,
    var is_vip: Int = 0,
    var level_discount: String? = "",
    var level_name: String? = "",
    var level: String? = "",
    var level_privileges: String? = "",
    var mobile: String? = "",
    var name: String? = "",
    var netx_level_privileges: String? = "",
    var nickname: String = "",
    var profit: Double = 0.0,
    var rebate_condition: Int = 0
) : Parcelable
