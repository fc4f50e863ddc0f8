/*
 * Bottom-anchored, full-width dialog offering to change or delete a bank card. Each of those two
 * rows passes its TYPE_ constant to the registered listener and does not dismiss, so closing is
 * left to the caller. Only the cancel row dismisses the dialog.
 */
package com.bravavan.farmer100k.me.dialog

import android.content.Context
import android.view.Gravity
import android.widget.TextView

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.dialog.BaseAttributeDialog

class HandleBankCardDialog(context: Context) : BaseAttributeDialog(context) {

    companion object {
        const val TYPE_CHANGE_BANK = 1
        const val TYPE_DELETE_BANK = 2
    }

    /**
     * Null until setHandleBankListener is called; until then, taps on change or delete do nothing.
     */
    private var handleBankListener: ((Int) -> Unit)? = null

    fun setHandleBankListener(listener: (Int) -> Unit) {
        this.handleBankListener = listener
    }

    override fun initView() {

    }

    override fun getLayoutId(): Int = R.layout.dialog_handle_bank_card

    override fun initAttribute() {
        super.initAttribute()
        mGravity = Gravity.BOTTOM
        mWindowAnim = R.style.dialogWindowAnim2
        showWidth = 1F
    }

    override fun initListener() {
        super.initListener()
        findViewById<TextView>(R.id.changeBankCard).setOnClickListener {
            handleBankListener?.invoke(TYPE_CHANGE_BANK)
        }

        findViewById<TextView>(R.id.deleteBankCard).setOnClickListener {
            handleBankListener?.invoke(TYPE_DELETE_BANK)
        }

        findViewById<TextView>(R.id.cancel).setOnClickListener {
            dismiss()
        }
    }

}
