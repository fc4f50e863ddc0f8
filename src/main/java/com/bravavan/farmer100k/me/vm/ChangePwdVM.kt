/*
 * Sends a pay-password change to the repository and reports its result through changePwd, passing
 * tip to superLaunchLoading; two preference fields hold the stored pay-password flag and phone
 * number.
 */
package com.bravavan.farmer100k.me.vm

import android.app.Application

import com.bravavan.farmer100k.common.base.vm.BaseWorkVM
import com.bravavan.farmer100k.me.data.MeRepository

import common.base.mvvm.livedata.CommonLiveData
import common.base.util.Preference

class ChangePwdVM(application: Application) : BaseWorkVM<MeRepository>(application) {
    val changePwd by lazy { CommonLiveData<Any>() }
    val userSetPay by lazy { Preference("user_set_pay_pwd",false) }
    val phoneNumber by lazy { Preference("phone_number", "") }
    fun changePayPwd(tip: String, passwd: String, confirm_passwd: String,code: String) {
        superLaunchLoading<Any>(changePwd, tip) {
            // All arguments are non-null, so no value is defaulted before the call.
            repository.changePayPwd(userId.value,jwt.value,passwd,confirm_passwd,code)
        }
    }
}
