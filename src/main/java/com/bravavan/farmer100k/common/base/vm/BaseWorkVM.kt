/*
 * Base view model that treats the user as logged in only while both the jwt and user_id
 * preferences hold non-blank text.
 */
package com.bravavan.farmer100k.common.base.vm

import android.app.Application

import common.base.mvvm.BaseViewModel
import common.base.util.LogUtil
import common.base.util.Preference

abstract class BaseWorkVM<T : Any>(application: Application) : BaseViewModel<T>(application) {

    val jwt by lazy { Preference<String>("jwt_key", "") }

    val userId by lazy { Preference<String>("user_id", "") }

    fun checkLogin(): Boolean {
        LogUtil.d("checkLogin", "$jwt------------->$userId")
        return !(jwt.value.isBlank() || userId.value.isBlank())
    }

    /**
     * Blanking both values makes checkLogin return false afterwards, since either blank value
     * alone is enough for that.
     */
    fun cleanJWT() {
        jwt.value = ""
        userId.value = ""
    }
}
