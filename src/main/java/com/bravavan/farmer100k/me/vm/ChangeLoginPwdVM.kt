package com.bravavan.farmer100k.me.vm

import android.app.Application

import com.bravavan.farmer100k.common.base.vm.BaseWorkVM
import com.bravavan.farmer100k.me.data.MeRepository

import common.base.mvvm.livedata.CommonLiveData
import common.base.util.Preference

class ChangeLoginPwdVM(application: Application) : BaseWorkVM<MeRepository>(application) {
    val changePwd by lazy { CommonLiveData<Any>() }
    val phoneNumber by lazy { Preference("phone_number", "") }
    fun changeLoginPwd(tip: String, type: Int, new_passwd: String, confirm_passwd: String,passwd: String?,code: String?) {
        superLaunchLoading<Any>(changePwd, tip) {
            // A null passwd or code is sent as empty; userId and jwt values are read when
            // the block runs.
            repository.changeLoginPwd(userId.value,jwt.value,type,new_passwd,confirm_passwd,passwd.orEmpty(),code.orEmpty())
        }

    }

}
