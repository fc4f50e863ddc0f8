/*
 * Holds the state for signing in: it parses a JSON string into a code response, requests an SMS
 * code and logs in through the repository, with each result feeding its own LiveData. The token
 * and user id are stored in the jwt and userId preferences only when loginSuccess is handed the
 * RegisterRsp from a login.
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

/**
 * 描述: 用户账号管理
 *
 */
class LoginVM(application: Application) : BaseViewModel<AccountRepository>(application) {

    val TAG = "LoginVM"

    // 短信验证码数据
    val smsCodeData by lazy { CommonLiveData<Any>() }

    val loginData by lazy{ CommonLiveData<RegisterRsp>() }

    val jwt by lazy { Preference<String>("jwt_key", "") }
    val userId by lazy { Preference<String>("user_id", "") }

    val tencentCode by lazy { MutableLiveData<TencentCodeRsp>() }
    val gson by lazy { Gson() }
    fun getTencentCode(data: String) {
        launchUI {
            try {
                // Malformed JSON throws inside fromJson and is caught below, leaving tencentCode
                // at its previous value.
                tencentCode.value = gson.fromJson(data, TencentCodeRsp::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e(TAG, "getTencentCode Exception=$e")
            }
        }
    }

    // 获取验证码
    fun getSmsCode(tip: String, phone: String, type: Int, ticket: String, randstr: String) {
        superLaunchLoading(smsCodeData, tip) {
            // ANDROID_ID is read through Settings.System.getString using the Secure key name, and
            // a fixed suffix is appended before it is passed as the third argument.
            val imei = Settings.System.getString(getApplication<Application>().contentResolver, Settings.Secure.ANDROID_ID)
            repository.getSmsCode(phone, type, imei + "gxl5477", ticket, randstr)
        }
    }

    // 登录
    fun login(tip: String, mobile: String, type: Int, code: String, password: String, ticket: String, randstr: String) {
        superLaunchLoading(loginData, tip) {
            repository.login(mobile, type, code, password, ticket, randstr)
        }
    }

    fun loginSuccess(rsp: RegisterRsp?) {
        // A null response stores nothing, so any earlier jwt and userId values remain.
        if (rsp != null) {
            LogUtil.e(TAG, "RegisterRsp user_id=${rsp.user_id}")
            jwt.value = rsp.token
            userId.value = rsp.user_id
        }
    }
}
