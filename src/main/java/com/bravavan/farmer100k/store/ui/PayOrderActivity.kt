/*
 * Runs the order payment screen. starter passes the order id, price and type as extras, and
 * initBefore copies them into PayOrderVM. The confirm button pays either through a WeChat
 * mini-program or from the wallet. A wallet payment first asks the view model whether a pay
 * password is set; PayOrderPayPwdObserver then calls inputPayPwd, whose dialog submits the
 * password through payOrder. A WeChat payment reports back through the shared
 * wechatSmallApplicationPay stream, which triggers an order status query handled by
 * PayOrderWechatStatusObserver. A success on either path opens PayCompleteActivity.
 */
package com.bravavan.farmer100k.store.ui

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.BaseUIActivity
import com.bravavan.farmer100k.store.vm.PayOrderVM
import com.bravavan.farmer100k.weixin.WeChatTools
import com.lzj.pass.dialog.PayPassDialog
import com.lzj.pass.dialog.PayPassView

import common.base.annotation.BindViewModel

class PayOrderActivity : BaseUIActivity() {
    override fun getTitleId(): Int = R.string.xl_pay_order

    override fun getContentViewId(): Int = R.layout.activity_pay_order

    companion object {
        private const val ORDER_ID = "orderId"
        private const val ORDER_PRICE = "orderPrice"
        private const val ORDER_TYPE = "orderType"
        const val TAG = "PayOrderActivity"
        fun starter(ctx: Context, orderId: String, orderPrice: String, orderType: Int = 1) {
            Intent(ctx, PayOrderActivity::class.java).also {
                it.putExtra(ORDER_ID, orderId)
                it.putExtra(ORDER_PRICE, orderPrice)
                it.putExtra(ORDER_TYPE, orderType)
                ctx.startActivity(it)
            }
        }
    }

    @BindViewModel
    lateinit var payOrderVM: PayOrderVM

    /**
     * initView reads payOrderVM.orderPrice, so the extras must be copied here first; orderType
     * falls back to 1 when its extra is absent.
     */
    override fun initBefore() {
        super.initBefore()
        payOrderVM.orderId = intent.getStringExtra(ORDER_ID)
        payOrderVM.orderPrice = intent.getStringExtra(ORDER_PRICE)
        payOrderVM.orderType = intent.getIntExtra(ORDER_TYPE, 1)
    }

    override fun initView() {
        super.initView()
        isShowTopBarShadow(false)
        findViewById<TextView>(R.id.orderPrice).text =
                String.format(getString(R.string.xl_yuan), payOrderVM.orderPrice)
        // Wallet starts preselected. The confirm handler checks only the WeChat check's state, so
        // the two row listeners below keep the two checks exclusive.
        findViewById<ImageView>(R.id.walletCheck).isSelected = true
        findViewById<ImageView>(R.id.wechaCheck).isSelected = false
    }

    override fun initListener() {
        super.initListener()
        findViewById<TextView>(R.id.btnSure).setOnClickListener {
            if (findViewById<ImageView>(R.id.wechaCheck).isSelected) {
                // With a null order id no WeChat payment is started, and the tap does nothing.
                payOrderVM.orderId?.let {
                    WeChatTools.getInstance(this).smallApplicationPay(
                            payOrderVM.userId.value, payOrderVM.jwt.value, it,
                            payOrderVM.orderType,
                            payOrderVM.orderPrice
                    )
                }
            } else {
                // This only checks the password state; the actual wallet payment happens later in
                // inputPayPwd once PayOrderPayPwdObserver sees a set password.
                payOrderVM.isSetPayPwd()
            }
        }
        findViewById<LinearLayout>(R.id.walletPay).setOnClickListener {
            findViewById<ImageView>(R.id.walletCheck).isSelected = true
            findViewById<ImageView>(R.id.wechaCheck).isSelected = false
        }
        findViewById<RelativeLayout>(R.id.wechatPay).setOnClickListener {
            findViewById<ImageView>(R.id.wechaCheck).isSelected = true
            findViewById<ImageView>(R.id.walletCheck).isSelected = false
        }
    }

    override fun dataObserver() {
        super.dataObserver()
        // Each success result is handed to a small observer class holding its branching logic; a
        // failure without a message falls back to a fixed toast.
        quickObserve(payOrderVM.payPwdData) {
            onSuccess(
                    PayOrderPayPwdObserver(
                            this@PayOrderActivity
                    )
            )
            onFailure { showToast(it ?: "获取支付密码状态失败") }
        }
        quickObserve(payOrderVM.payOrderData) {
            onSuccess(
                    PayOrderPayResultObserver(
                            this@PayOrderActivity
                    )
            )
            // A refusal (wrong pay password, low balance) shows the server's reason.
            onFailure { showToast(it ?: "支付失败") }
        }
        quickObserve(payOrderVM.queryWechatPayOrderData) {
            onSuccess(
                    PayOrderWechatStatusObserver(
                            this@PayOrderActivity
                    )
            )
        }

        // The stream lives on the PayOrderVM companion rather than this instance; each value it
        // emits is passed, together with a loading message, to queryWechatPayOrder.
        PayOrderVM.wechatSmallApplicationPay.observe(this, Observer {
            payOrderVM.queryWechatPayOrder("查询订单中...", it)
        })
    }

    internal fun inputPayPwd() {
        val dialog = PayPassDialog(this)
        // The keypad uses a random digit layout. A finished entry is sent to payOrder with a
        // loading message and then the dialog closes, while close and forget only dismiss the
        // dialog.
        dialog.payViewPass.setRandomNumber(true)
                .setPayClickListener(object : PayPassView.OnPayClickListener {
                    override fun onPassFinish(passContent: String) {
                        payOrderVM.payOrder("正在支付中...", 1, passContent)
                        dialog.dismiss()
                    }

                    override fun onPayClose() {
                        dialog.dismiss()
                    }

                    override fun onPayForget() {
                        dialog.dismiss()
                    }
                })
    }
}
