/*
 * Shows the privacy policy inside the shared web screen. initData asks AboutUsVM for the agreement
 * with a loading message, and the observer set up in dataObserver loads the returned
 * privacy_policy HTML through loadHtml, or shows a toast when the request fails or throws.
 */
package com.bravavan.farmer100k.me.ui

import android.content.Context
import android.content.Intent

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.WebActivity
import com.bravavan.farmer100k.me.vm.AboutUsVM

import common.base.annotation.BindViewModel
import common.base.util.toast

class PrivacyPolicyActivity : WebActivity() {
    companion object {
        const val TAG = "PrivacyPolicyActivity"

        fun starter(ctx: Context) {
            ctx.startActivity(Intent(ctx, PrivacyPolicyActivity::class.java))
        }
    }

    @BindViewModel
    lateinit var aboutUsVM: AboutUsVM

    override fun getTitleId(): Int {
        return R.string.xl_privacy_policy
    }

    override fun initData() {
        super.initData()
        aboutUsVM.getAgreement("获取隐私政策中...")
    }

    override fun dataObserver() {
        super.dataObserver()
        aboutUsVM.agreementData.quickObserve {
            onSuccess {
                // A success that carries a null payload is skipped, so nothing is loaded into the
                // page.
                it?.run { loadHtml(this.privacy_policy) }
            }
            onFailure {
                // The server's failure message is shown when there is one, and the fixed text only
                // when it is null.
                toast(it ?: "获取隐私政策失败")
            }
            onException {
                toast("获取隐私政策异常")
            }
        }
    }
}
