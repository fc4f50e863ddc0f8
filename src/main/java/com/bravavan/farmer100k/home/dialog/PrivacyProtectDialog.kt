/*
 * Builds a consent prompt whose hint text has two colored, clickable ranges that open the privacy
 * policy and user agreement screens, and reports the user's choice through a callback. The caller
 * registers the callback with setOnSelectClickListener. The agree button passes true and the
 * decline button passes false, and both then dismiss the dialog.
 */
package com.bravavan.farmer100k.home.dialog

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.dialog.BaseAttributeDialog
import com.bravavan.farmer100k.me.ui.PrivacyPolicyActivity
import com.bravavan.farmer100k.me.ui.UserAgreementActivity

class PrivacyProtectDialog(context: Context) : BaseAttributeDialog(context) {

    /**
     * Stays null until setOnSelectClickListener is called; the buttons still dismiss the dialog
     * when it is unset.
     */
    private var selectClickListener: ((Boolean) -> Unit)? = null

    fun setOnSelectClickListener(listener: (Boolean) -> Unit) {
        this.selectClickListener = listener
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_privacy_protect
    }

    override fun initAttribute() {
        super.initAttribute()
        isCanceled = false
    }

    override fun initView() {
        val msg = SpannableStringBuilder()
        msg.append(context.getString(R.string.xl_privacy_protect_hint))
        // The offsets 16–22 and 23–29 are character positions in the localized hint string and
        // must line up with the two titles inside it. setSpan throws if the string is shorter than
        // 29 characters.
        msg.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(context, R.color.xl_good_tag)), 16, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        msg.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                PrivacyPolicyActivity.starter(context)
            }
            // Overriding without calling super drops both the default underline and the default
            // link color, so the ForegroundColorSpan set above decides the color.
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }, 16, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        msg.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.xl_good_tag)), 23, 29, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        msg.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                UserAgreementActivity.starter(context)
            }
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        },23, 29, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        findViewById<TextView>(R.id.hintText).text = msg
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpans, so
        // neither link would open.
        findViewById<TextView>(R.id.hintText).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.sureBtn).text = context.getString(R.string.xl_agree_continue)
        findViewById<TextView>(R.id.cancelBtn).text = context.getString(R.string.xl_not_agree_exit)
    }

    override fun initListener() {
        super.initListener()

        findViewById<TextView>(R.id.sureBtn).setOnClickListener {
            selectClickListener?.let {
                it(true)
            }
            dismiss()
        }

        findViewById<TextView>(R.id.cancelBtn).setOnClickListener {
            selectClickListener?.let {
                it(false)
            }
            dismiss()
        }

    }
}
