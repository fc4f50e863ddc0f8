/*
 * Drives the bank-card screen: each action passes superLaunchLoading the live data that receives
 * its result, a tip, and a repository call built from the shared userId and jwt values. Delete and
 * update reuse the id of the card that getBankCardInfo placed in userBankCardInfoData, so that
 * fetch must run first; if it has not, they show a toast and send no request. The certification
 * flag is worked out locally from the stored real name, with no repository call.
 */
package com.bravavan.farmer100k.me.vm

import android.app.Application

import com.bravavan.farmer100k.common.base.vm.BaseWorkVM
import com.bravavan.farmer100k.me.data.MeRepository
import com.bravavan.farmer100k.me.data.UserBankCardInfoRsp

import common.base.mvvm.livedata.CommonLiveData
import common.base.util.Preference

class BankCardVM(application: Application) : BaseWorkVM<MeRepository>(application) {

    private val TAG = BankCardVM::class.java.simpleName

    val userCertification by lazy { Preference("user_certification", false) }

    val userRealName by lazy { Preference("user_real_name", "") }


    val addBankCardData by lazy { CommonLiveData<Any>() }

    val userBankCardInfoData by lazy { CommonLiveData<UserBankCardInfoRsp>() }

    val deleteBankCardInfoData by lazy { CommonLiveData<Any>() }

    val updateBankCardInfoData by lazy { CommonLiveData<Any>() }

    fun isCertification() {
        // A blank or whitespace-only name, such as "  ", sets the flag to false; any other text
        // sets it to true.
        userCertification.value = userRealName.value.isNotBlank()
    }

    fun addBankCard(tip: String,
                    bank_no: String,
                    bank_sub_branch: String) {
        superLaunchLoading(
            addBankCardData,
            tip
        ) { repository.addBankCard(userId.value, jwt.value, bank_no, bank_sub_branch) }
    }

    fun getBankCardInfo(tip: String) {
        superLaunchLoading(
            userBankCardInfoData,
            tip
        ) { repository.getBankCardInfo(userId.value, jwt.value) }
    }

    fun deleteBankCardInfo(tip: String) {
        // Returning the toast call leaves the method before any request when no card has been
        // loaded yet.
        val rsp = userBankCardInfoData.value ?: return showToast("银行卡信息为空")

        superLaunchLoading(
            deleteBankCardInfoData,
            tip
        ) { repository.deleteBankCardInfo(userId.value, jwt.value, rsp.id.toString()) }
    }

    fun updateBankCardInfo(tip: String,
                           bank_no: String,
                           bank_sub_branch: String) {
        val rsp = userBankCardInfoData.value ?: return showToast("修改失败!")

        superLaunchLoading(
            updateBankCardInfoData,
            tip
        ) { repository.updateBankCardInfo(userId.value, jwt.value, rsp.id.toString(), bank_no, bank_sub_branch) }
    }
}
