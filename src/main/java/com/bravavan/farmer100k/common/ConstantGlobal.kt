/*
 * Holds shared string constants. Most are short names such as user_id, jwt_key and the user
 * profile fields, and two are fixed share texts, a title and a body.
 */
package com.bravavan.farmer100k.common

object ConstantGlobal {

    const val USER_ID = "user_id"
    const val JWT_KEY = "jwt_key"

    const val PHONE_NUMBER = "phone_number"
    const val PRIVACY_PROTECT = "privacy_protect"

    // 个人信息
    const val USER_HEAD_URL = "user_head_url"
    const val USER_NICKNAME = "user_nickname"
    const val USER_CERTIFICATION = "user_certification"
    const val USER_REAL_NAME = "user_real_name"
    const val USER_PROFIT = "user_profit"
    const val USER_AUTOGRAPH = "user_autograph"
    const val USER_SET_PAY_PWD = "user_set_pay_pwd"
    const val USER_INVITE_CODE = "user_invite_code"

    /**
     * Unlike the names above, these two hold text shown to users when sharing.
     */
    const val Share_Title = "您的好友送你一台云手机，免费领取时长。"
    const val Share_Content = "365云手机，你的另一台高配置云端运行手机，点击下载开启游戏/娱乐两不误畅玩新世界"

}
