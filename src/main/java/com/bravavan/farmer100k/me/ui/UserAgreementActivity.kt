/*
 * Shows the user agreement as HTML inside WebActivity. initData asks AboutUsVM for the agreement,
 * and dataObserver renders its user_agreement field on success or shows a toast on failure.
 */
package com.bravavan.farmer100k.me.ui

import android.content.Context
import android.content.Intent

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.WebActivity
import com.bravavan.farmer100k.me.vm.AboutUsVM

import common.base.annotation.BindViewModel
import common.base.util.toast

class UserAgreementActivity : WebActivity() {

    companion object {
        const val TAG = "UserAgreementActivity"
        fun starter(ctx: Context) =
            ctx.startActivity(Intent(ctx, UserAgreementActivity::class.java))
    }

    @BindViewModel
    lateinit var aboutUsVM: AboutUsVM

    override fun getTitleId() = R.string.xl_user_agreement

    override fun initData() {
        super.initData()
        aboutUsVM.getAgreement("获取用户协议中...")
    }

    override fun dataObserver() {
        super.dataObserver()

        quickObserve(aboutUsVM.agreementData) {
            onSuccess {
                // A null success payload leaves the page unchanged and shows no toast.
                if (it != null) {
                    loadHtml(it.user_agreement)
                }
            }
            onFailure {
                // Uses the failure message when one is present, otherwise a fixed text meaning the
                // user agreement could not be fetched.
                toast(it ?: "获取用户协议失败")
            }
            onException {
                toast("获取用户协议异常")
            }
        }
    }
}
