/*
 * Offers three tap targets for contacting support. Two of them copy a fixed string to the
 * clipboard through copy and confirm with a toast, and the third opens BusinessActivity. copy does
 * nothing for empty input, trims the text and writes it to the system clipboard.
 */
package com.bravavan.farmer100k.me.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.BaseUIActivity
import common.base.util.toast
import kotlinx.android.synthetic.main.activity_contact_us.*

class ContactUsActivity : BaseUIActivity(){

    companion object{
        const val TAG = "ContactUsActivity"
        fun starter(ctx: Context){
            ctx.startActivity(Intent(ctx,ContactUsActivity::class.java))
        }
    }

    override fun getTitleId(): Int = R.string.xl_contact_us
    override fun getContentViewId(): Int = R.layout.activity_contact_us

    override fun initView() {
        super.initView()
    }

    override fun initListener() {
        super.initListener()
        contactServerBox.setOnClickListener {
            copy("10086")
            toast("客服微信号复制成功")
        }
        copyFollow.setOnClickListener {
            copy("示例公众号")
            toast("公众号号复制成功")
        }
        businessCooperation.setOnClickListener {
            BusinessActivity.starter(this)
        }
    }

    override fun initData() {
        super.initData()
    }

    // An empty string leaves the clipboard unchanged. For example, "  abc\n" becomes "abc",
    // because every character at or below the space character is trimmed from both ends.
    private fun copy(content: String){
        if (!TextUtils.isEmpty(content)) {
            val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // Trim leading and trailing whitespace/control characters
            val text = content.trim { it <= ' ' }
            // The text is written twice, through the older text property and as a plain-text
            // ClipData with a null label, and the primary clip set last is what paste reads.
            cm.text = text
            val cd = ClipData.newPlainText(null, text)
            cm.setPrimaryClip(cd)
        }

    }
}
