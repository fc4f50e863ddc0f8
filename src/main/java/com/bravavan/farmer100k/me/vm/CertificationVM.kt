/*
 * Submits real-name certification: certification passes the name, card, bank, password, ticket and
 * randstr values, together with the shared userId and jwt, to the repository through
 * superLaunchLoading, which reports into the certification live data. This class only declares its
 * two Preference values and never writes either one.
 */
package com.bravavan.farmer100k.me.vm

import android.app.Application

import com.bravavan.farmer100k.common.base.vm.BaseWorkVM
import com.bravavan.farmer100k.me.data.MeRepository

import common.base.mvvm.livedata.CommonLiveData
import common.base.util.Preference

class CertificationVM(application: Application) : BaseWorkVM<MeRepository>(application) {

    val certification by lazy { CommonLiveData<Any>() }

    /**
     * Shares its key with BankCardVM.userCertification, the flag that BankCardVM.isCertification
     * sets.
     */
    val userCertification by lazy { Preference("user_certification", false) }

    /**
     * Shares its key with BankCardVM.userRealName, from which BankCardVM.isCertification derives
     * the flag.
     */
    val userRealName by lazy { Preference("user_real_name", "") }

    fun certification( tip : String,
                       name: String,
                       card : String,
                       bank: String,
                       passwd: String,
                       ticket : String,
                       randstr: String) {
        superLaunchLoading(
                certification,
                tip){ repository.certification(userId.value,jwt.value,name,card,bank,passwd,ticket,randstr)}
    }

}
