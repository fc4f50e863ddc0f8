/*
 * Shows a centered, dimmed dialog whose hint states the reward amount passed to show(gold).
 */
package com.bravavan.farmer100k.home.dialog

import android.content.Context
import android.view.Gravity
import android.widget.TextView

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.dialog.BaseAttributeDialog

class SignSuccessDialog(context: Context) : BaseAttributeDialog(context) {
    override fun getLayoutId(): Int {
        return R.layout.dialog_sign_success
    }

    override fun initAttribute() {
        super.initAttribute()
        mGravity = Gravity.CENTER
        mWindowAnim = R.style.dialogWindowAnim
        showWidth = 1.0f
        mDimAmount = 0.6f
        isTouch = true
    }

    override fun initView() {

    }

    fun show(gold: Float) {
        // The text is filled in after super.show(). A Float prints with a decimal, so 5f appears
        // as 5.0.
        super.show()
        findViewById<TextView>(R.id.signHint).text = "恭喜您获得${gold}金豆奖励"
    }
}
