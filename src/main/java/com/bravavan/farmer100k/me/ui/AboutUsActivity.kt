/*
 * Shows an about screen with the app's version name and checks for updates when the user asks.
 * Tapping the version row asks AboutUsVM to check, and dataObserver watches its updateData. On
 * success it either hands the server's package details to UpDateAppUtil or shows a toast that the
 * app is current. The other rows open the feedback, user agreement and privacy policy screens, and
 * the protocol row only shows a toast. The view model field is bound through @BindViewModel and
 * must be set before initListener and dataObserver use it.
 */
package com.bravavan.farmer100k.me.ui

import android.content.Context
import android.content.Intent
import android.widget.RelativeLayout
import android.widget.TextView
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.BaseUIActivity
import com.bravavan.farmer100k.me.vm.AboutUsVM
import com.bravavan.farmer100k.utils.UpDateAppUtil
import common.base.annotation.BindViewModel
import common.base.util.AppInfoUtils
import common.base.util.LogUtil
import common.base.util.toast

/**
 * 功能描述：关于我们
 */
class AboutUsActivity : BaseUIActivity() {

    companion object {

        const val TAG = "AboutUsActivity"

        /**
         * Starts the screen with a plain explicit intent that carries no extras.
         */
        fun starter(ctx: Context) {
            ctx.startActivity(
                Intent(
                    ctx,
                    AboutUsActivity::class.java
                )
            )
        }
    }

    @BindViewModel
    lateinit var aboutUsVM: AboutUsVM

    override fun getTitleId(): Int = R.string.xl_about_us

    override fun getContentViewId(): Int = R.layout.activity_about_us

    override fun initView() {
        super.initView()
        // Builds whose base URL is the test server show a prefix before the version name
        if ("https://api.farm.example" == "https://apitest.farm.example") {
            findViewById<TextView>(R.id.versionName).text =
                "测试服务器:${AppInfoUtils.getVerName(this)}"
        } else {
            findViewById<TextView>(R.id.versionName).text =
                AppInfoUtils.getVerName(this)
        }

    }

    override fun initListener() {
        super.initListener()

        // The update check runs only on this tap, not when the screen opens; its result arrives
        // through updateData in dataObserver.
        findViewById<RelativeLayout>(R.id.softWareVersion).setOnClickListener {
            aboutUsVM.checkVersionUpdate()
        }

        findViewById<RelativeLayout>(R.id.suggestBox).setOnClickListener {
            FeedbackActivity.starter(this)
        }

        findViewById<RelativeLayout>(R.id.protoBox).setOnClickListener {
            toast("功能还在开发中...")
        }

        findViewById<RelativeLayout>(R.id.userAgreement).setOnClickListener {
            UserAgreementActivity.starter(this)
        }

        findViewById<RelativeLayout>(R.id.privacyPolicy).setOnClickListener {
            PrivacyPolicyActivity.starter(this)
        }
    }

    override fun initData() {
        super.initData()
    }

    override fun dataObserver() {
        super.dataObserver()
        quickObserve(aboutUsVM.updateData) {
            onSuccess {
                if (it != null) {
                    // Any difference from the local versionCode counts as an update, not only a
                    // higher number. When the versions differ but is_update is not 1, nothing is
                    // shown at all.
                    if (it.version != aboutUsVM.versionCode) {
                        if (it.is_update == 1) {
                            LogUtil.e("GXL_TEST", "更新呢" + it)
                            // Passes the server version both as it is and as a string, with the
                            // download href and the update notes. A fixed prompt replaces the
                            // notes when they are null.
                            UpDateAppUtil.getInstance(this@AboutUsActivity)
                                .upApp(
                                    UpDateAppUtil.UpDataResult(
                                        it.version, "${it.version}",
                                        it.href, it.updateInformation ?: "发现新版本,请及时更新", 1
                                    )
                                )
                        }
                    } else {
                        toast(getString(R.string.xl_current_new_version))
                    }
                }
            }
            onFailure {
                // Shows the server's failure message, or the generic update-failure text when that
                // message is null.
                toast(it ?: getString(R.string.xl_update_apk_fail))
            }
            onException {
               toast(getString(R.string.xl_update_apk_fail))
            }
        }
    }
}
