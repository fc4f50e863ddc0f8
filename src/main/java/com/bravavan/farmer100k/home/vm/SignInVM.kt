/*
 * Exposes the sign-in status and the sign-in action to the UI as two CommonLiveData holders, each
 * filled by a repository call that passes the view model's current userId and jwt values.
 */
package com.bravavan.farmer100k.home.vm

import android.app.Application

import com.bravavan.farmer100k.common.base.vm.BaseWorkVM
import com.bravavan.farmer100k.home.data.HomeRepository
import com.bravavan.farmer100k.home.data.SignInActionRsp
import com.bravavan.farmer100k.home.data.SignInRsp

import common.base.mvvm.livedata.CommonLiveData

class SignInVM(application: Application) :
    BaseWorkVM<HomeRepository>(application) {
    private val signData = CommonLiveData<SignInRsp>()
    fun getSignData() = this.signData
    fun loadSignData() {
        superLaunchRequest(this.signData){
            repository.getSignData(userId.value, jwt.value)
        }
    }

    private val signInActionData = CommonLiveData<SignInActionRsp>()
    fun getSignInActionData() = this.signInActionData
    /**
     * Unlike loadSignData, this goes through superLaunchLoading, which also receives the caller's
     * tips text.
     */
    fun signInAction(tips: String) {
        superLaunchLoading(this.signInActionData, tips){
            repository.signInAction(userId.value, jwt.value)
        }
    }


}
