/*
 * Asks the user to confirm an action on a store order: cancel, delete or confirm receipt, as
 * chosen by dialogState. Callers should open it through show(state, order), which stores the state
 * and order and then refreshes the message. Pressing sure passes the state and order to the
 * registered listener and dismisses the dialog. If the order is null, it shows a toast instead and
 * leaves the dialog open.
 */
package com.bravavan.farmer100k.me.dialog

import android.content.Context
import android.view.Gravity
import android.widget.TextView

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.dialog.BaseAttributeDialog
import com.bravavan.farmer100k.me.data.StoreOrderListRsp.Details

import common.base.util.toast

class ChangeOrderDialog(context: Context) : BaseAttributeDialog(context) {

    private var changeOrderListener: ((Int, Details) -> Unit)? = null
    var dialogState: Int = ORDER_CANCEL
    var order: Details? = null

    companion object {
        const val ORDER_CANCEL = 1
        const val ORDER_DELETE = 2
        const val ORDER_SURE = 3
    }

    fun setChangeOrderListener(listener: (Int, Details) -> Unit) {
        this.changeOrderListener = listener
    }

    override fun getLayoutId(): Int = R.layout.dialog_change_order

    override fun initAttribute() {
        super.initAttribute()
        mGravity = Gravity.CENTER
        mWindowAnim = R.style.dialogWindowAnim
        showWidth = 0.75F
    }

    override fun initView() {
        // A state other than the three constants leaves the message text unchanged.
        when (dialogState) {
            ORDER_CANCEL -> {
                findViewById<TextView>(R.id.displayText).text = "是否取消订单"
            }

            ORDER_DELETE -> {
                findViewById<TextView>(R.id.displayText).text = "是否删除订单"
            }

            ORDER_SURE -> {
                findViewById<TextView>(R.id.displayText).text = "是否确认收货"
            }

        }
    }

    override fun initListener() {
        super.initListener()

        findViewById<TextView>(R.id.cancelBtn).setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.sureBtn).setOnClickListener {
            // The order is only set through show(state, order) or direct assignment, so a plain
            // show() reaches this toast branch.
            if (order != null) {
                changeOrderListener?.invoke(dialogState, order!!)
                dismiss()
            } else {
                context.toast("订单信息为空")
            }
        }
    }

    /**
     * initView runs again after the fields change, so the message matches the new state. For
     * example, show(ORDER_DELETE, order) ends with the delete prompt even if the dialog last
     * showed the cancel prompt.
     */
    fun show(state: Int, order: Details) {
        show()
        dialogState = state
        this.order = order
        initView()
    }

}
