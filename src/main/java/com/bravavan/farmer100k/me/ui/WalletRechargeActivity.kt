/*
 * Screen for topping up the wallet: the user enters an amount and picks the wechat or zfb option.
 * Typing enables the confirm button. Tapping it asks myWalletVM for a recharge order, and a
 * returned order_id is handed to WeChatTools.smallApplicationPay. The shared
 * PayOrderVM.wechatSmallApplicationPay then triggers payOrderVM.queryWechatPayOrder, and that
 * result opens RechargeCompleteActivity.
 */
package com.bravavan.farmer100k.me.ui

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.BaseUIActivity
import com.bravavan.farmer100k.me.vm.MyWalletVM
import com.bravavan.farmer100k.store.vm.PayOrderVM
import com.bravavan.farmer100k.weixin.WeChatTools

import common.base.annotation.BindViewModel
import common.base.util.toast
import kotlinx.android.synthetic.main.activity_wallet_recharge.*

class WalletRechargeActivity : BaseUIActivity() {

    companion object {
        const val TAG = "WalletRechargeActivity"
        /**
         * Starts the screen with a plain Intent that carries no extras.
         */
        fun starter(ctx: Context) {
            Intent(ctx, WalletRechargeActivity::class.java).apply {
                ctx.startActivity(this)
            }
        }
    }

    @BindViewModel
    lateinit var myWalletVM: MyWalletVM

    @BindViewModel
    lateinit var payOrderVM: PayOrderVM

    override fun getTitleId() = R.string.xl_wallet_recharge
    override fun getContentViewId() = R.layout.activity_wallet_recharge

    override fun initView() {
        super.initView()
    }

    override fun initListener() {
        super.initListener()
        inputMoney.addTextChangedListener(textChanged)
        // Tapping either row only checks its box; the check listeners below set payType and
        // uncheck the other box.
        wechatBox.setOnClickListener {
            wechatCheckBox.isChecked = true
        }
        zfbBox.setOnClickListener {
            zfbCheckBox.isChecked = true
        }

        // The boxes act as a radio pair. Checking wechat sets payType 2 and unchecks zfb, whose
        // listener then re-sets wechat to true, a no-op. Unchecking wechat checks zfb, which sets
        // payType 3. An uncheck never changes payType by itself.
        wechatCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                myWalletVM.payType = 2
            }
            zfbCheckBox.isChecked = !isChecked
        }
        zfbCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                myWalletVM.payType = 3
            }
            wechatCheckBox.isChecked = !isChecked
        }

        btnSure.setOnClickListener {
            // toInt() throws NumberFormatException for text that is not a whole number in Int
            // range, such as "10.5". The button is enabled only for non-blank text.
            myWalletVM.getRechargeOrder("正在充值中...", inputMoney.text.toString().toInt())
        }
    }

    override fun dataObserver() {
        super.dataObserver()
        // A null order_id gives an error toast, while a null payload does nothing.
        quickObserve(myWalletVM.rechargeOrderData) {
            onSuccess {
                it?.let {
                    val orderId = it.order_id
                    if (orderId != null) {
                        // Passes the user id, jwt, order id, the constant 1 and the raw amount
                        // text.
                        WeChatTools.getInstance(this@WalletRechargeActivity).smallApplicationPay(
                                myWalletVM.userId.value,myWalletVM.jwt.value,orderId,1,inputMoney.text.toString())
                    } else {
                        toast("充值订单信息异常")
                    }
                }
            }
            onFailure {
                toast(it ?: "获取充值订单失败")
            }
            onException {
                toast("获取充值订单异常")
            }
        }

        // Both outcomes open RechargeCompleteActivity with the amount text; only the toast
        // differs, depending on whether is_pay == 1.
        quickObserve(payOrderVM.queryWechatPayOrderData) {
            onSuccess {
                if (it?.is_pay == 1) {
                    toast("支付成功")
                    RechargeCompleteActivity.starter(this@WalletRechargeActivity, inputMoney.text.toString())
                } else {
                    toast("支付失败")
                    RechargeCompleteActivity.starter(this@WalletRechargeActivity, inputMoney.text.toString())
                }
            }
        }

        // Companion live data shared across instances. Each value starts a query of that order,
        // and a null value throws at the !!.
        PayOrderVM.wechatSmallApplicationPay.observe(this, {
            payOrderVM.queryWechatPayOrder("查询订单中...", it!!)
        })

    }


    // Enables the button and swaps its background only while the field holds non-blank text, so
    // whitespace alone keeps it disabled.
    private val textChanged = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            if (inputMoney.text.isNotBlank()) {
                btnSure.isEnabled = true
                btnSure.setBackgroundResource(R.drawable.xl_register_btn_press)
            } else {
                btnSure.isEnabled = false
                btnSure.setBackgroundResource(R.drawable.xl_register_no_btn_shape)
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

    }
}
