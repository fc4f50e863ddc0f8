/*
 * Shows a centered dialog asking whether to add a bank card, reusing the dialog_change_order
 * layout and replacing its message text. Callers can register optional sure and cancel callbacks,
 * and each button runs its callback, if one is set, before dismissing the dialog.
 */
package com.bravavan.farmer100k.me.dialog

import android.content.Context
import android.view.Gravity
import android.widget.TextView

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.dialog.BaseAttributeDialog

class AddBankCardHintDialog(context: Context) : BaseAttributeDialog(context) {

    private var sureListener: (() -> Unit)? = null
    private var cancelListener: (() -> Unit)? = null

    fun setSureListener(listener: () -> Unit) {
        this.sureListener = listener
    }

    fun setCancelListener(listener: () -> Unit) {
        this.cancelListener = listener
    }

    override fun getLayoutId(): Int = R.layout.dialog_change_order

    override fun initAttribute() {
        super.initAttribute()
        mGravity = Gravity.CENTER
        mWindowAnim = R.style.dialogWindowAnim
        showWidth = 0.75F
        // Unlike ChangeOrderDialog, this dialog sets isCanceled and isTouch to false.
        isCanceled = false
        isTouch = false
    }

    override fun initView() {
        findViewById<TextView>(R.id.displayText).text = "是否添加银行卡"
    }

    override fun initListener() {
        super.initListener()

        findViewById<TextView>(R.id.cancelBtn).setOnClickListener {
            // The callback runs before dismiss, so it fires while the dialog is still showing.
            cancelListener?.invoke()
            dismiss()
        }

        findViewById<TextView>(R.id.sureBtn).setOnClickListener {
            sureListener?.invoke()
            dismiss()
        }
    }

}
