/*
 * Holds the about-us screen's state: agreement content, app update info and the stored privacy
 * flag. getAgreement hands the agreement request to superLaunchLoading. checkVersionUpdate drives
 * quickLaunch callbacks itself, routing a result into updateData's value, exception or
 * failureMessage for the view to observe.
 */
package com.bravavan.farmer100k.me.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.bravavan.farmer100k.common.base.vm.BaseWorkVM
import com.bravavan.farmer100k.me.data.AgreementRsp
import com.bravavan.farmer100k.me.data.MeRepository
import com.bravavan.farmer100k.me.data.UpdateApkRsp
import common.base.mvvm.livedata.CommonLiveData
import common.base.util.AppInfoUtils
import common.base.util.Preference

class AboutUsVM(application: Application) : BaseWorkVM<MeRepository>(application) {
    val agreementData by lazy { CommonLiveData<AgreementRsp>() }
    val privacyTag by lazy { Preference("privacy_protect", false) }
    val privacyData by lazy { MutableLiveData<Boolean>() }

    /**
     *  获取协议内容
     */
    fun getAgreement(tip: String) {
        superLaunchLoading(agreementData, tip) { repository.getAgreement() }
    }

    /**
     * 检测升级
     */
    val updateData by lazy { CommonLiveData<UpdateApkRsp>() }
    val versionCode by lazy { AppInfoUtils.getVersionCode(getApplication()) }
    fun checkVersionUpdate(tip: String? = null) {
        quickLaunch {
            // The loading indicator is shown only when a tip is given, so the default null call
            // checks silently; every outcome branch hides it again under the same condition.
            onStart { tip?.apply { showLoading(this) } }
            request { repository.versionUpdate() }
            onSuccess {
                tip?.apply { hideLoading() }
                updateData.value = it
            }
            onException {
                tip?.apply { hideLoading() }
                updateData.exception = it
            }
            onFailure {
                tip?.apply { hideLoading() }
                updateData.failureMessage = it
            }
        }
    }

    init {
        // privacyData is seeded once here from privacyTag, which this access initializes lazily;
        // nothing in this class updates privacyData afterwards.
        privacyData.value = privacyTag.value
    }
}
