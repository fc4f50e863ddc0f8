/*
 * Shows caller-supplied HTML in a WebActivity screen titled as the subscription agreement. starter
 * stores the HTML in the intent under HTML_CONTENT. initView reads it back after the base setup
 * and loads it; if the extra is absent, nothing is loaded.
 */
package com.bravavan.farmer100k.store.ui

import android.content.Context
import android.content.Intent
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.WebActivity
import common.base.util.LogUtil

class SubscriptionAgreementActivity : WebActivity() {

    companion object {
        const val TAG = "PrivacyPolicyActivity"

        private const val HTML_CONTENT = "html_content"

        fun starter(ctx: Context, html: String) {
            val intent = Intent(ctx, SubscriptionAgreementActivity::class.java)
            intent.putExtra(HTML_CONTENT, html)
            ctx.startActivity(intent)
        }
    }

    override fun getTitleId() = R.string.xl_subscription_agreement

    override fun initView() {
        super.initView()
        intent.getStringExtra(HTML_CONTENT)?.let {
            LogUtil.e("GXL_HTML", it)
            loadHtml(it)
        }
    }

}
