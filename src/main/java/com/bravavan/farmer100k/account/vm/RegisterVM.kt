/*
 * Runs phone sign-up: getTencentCode parses a JSON string into tencentCode, getSmsCode and
 * register call the repository through superLaunchLoading with smsCodeData and registerData, and
 * registerSuccess saves the returned token and user id to preferences.
 */
package com.bravavan.farmer100k.account.vm

import android.app.Application
import android.provider.Settings

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.bravavan.farmer100k.account.data.AccountRepository
import com.bravavan.farmer100k.account.data.RegisterRsp
import com.bravavan.farmer100k.account.data.TencentCodeRsp

import common.base.mvvm.BaseViewModel
import common.base.mvvm.livedata.CommonLiveData
import common.base.util.LogUtil
import common.base.util.Preference

class RegisterVM(application: Application) : BaseViewModel<AccountRepository>(application) {
    val TAG = "RegisterVM"
    val smsCodeData = CommonLiveData<Any>()

    val registerData = CommonLiveData<RegisterRsp>()

    /**
     * Stored under jwt_key with an empty default, and written only by registerSuccess.
     */
    val jwt by lazy { Preference("jwt_key", "") }
    val userId by lazy { Preference("user_id", "") }

    val tencentCode by lazy {
        MutableLiveData<TencentCodeRsp>()
    }

    val gson by lazy {
        Gson()
    }

    fun getTencentCode(data: String) {
        launchUI {
            try {
                // If the JSON is malformed, fromJson throws, the catch logs it, and tencentCode
                // keeps its old value.
                tencentCode.value = gson.fromJson(data, TencentCodeRsp::class.java)

            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e(TAG, "getTencentCode Exception=$e")
            }
        }
    }


    fun getSmsCode(
        tip: String, phone: String, type: Int,
        ticket: String,
        randstr: String
    ) {
        superLaunchLoading(smsCodeData,tip){
            repository.getSmsCode(
                phone, type,
                Settings.System.getString(getApplication<Application>().getContentResolver(), Settings.Secure.ANDROID_ID)+"gxl5477",
                ticket, randstr
            )
        }
    }

    fun register(tip: String, mobile: String, code: String, invite: String) {
        superLaunchLoading(registerData, tip) {
            repository.register(mobile, code, invite)
        }
    }

    fun registerSuccess(rsp: RegisterRsp?) {
        // A null response is ignored; otherwise token and user_id replace the stored values.
        if (rsp != null) {
            LogUtil.e(TAG, "RegisterRsp=" + rsp)
            jwt.value = rsp.token
            userId.value = rsp.user_id
        }
    }
}
