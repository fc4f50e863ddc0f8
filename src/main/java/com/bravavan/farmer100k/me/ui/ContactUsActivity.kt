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

    private fun copy(content: String){
        // Empty content leaves the clipboard untouched.
        if (!TextUtils.isEmpty(content)) {
            val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            var temp: String = content
            // Trim leading and trailing whitespace/control characters
            val contentLength = temp.length
            var start = 0
            var end = contentLength - 1
            var tag = false
            // Moves start forward past characters <= ' ', then switches to moving end back. For "
            // ab \n" this gives start=2, end=3, which is "ab". If the string is all whitespace,
            // start passes end and the result is empty.
            while (start <= end) {
                val c = temp[if (tag) end else start]
                if (c <= ' ') {
                    if (tag) end-- else start++
                } else {
                    if (tag) break else tag = true
                }
            }
            temp = temp.subSequence(start, end + 1).toString()
            cm.text = temp
            val cd = ClipData.newPlainText(null, temp)
            cm.setPrimaryClip(cd)
        }

    }
}
