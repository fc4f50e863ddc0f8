/*
 * Handles the WeChat order status query. Only an is_pay of 1 counts as paid and opens
 * PayCompleteActivity with the order's price and type. Any other value, including a null status,
 * shows a failure toast and stays on the payment screen.
 */
package com.bravavan.farmer100k.store.ui

import com.bravavan.farmer100k.store.data.WechatPayStatus

import common.base.util.toast

internal class PayOrderWechatStatusObserver(private val activity: PayOrderActivity) :
        (WechatPayStatus?) -> Unit {
    override fun invoke(status: WechatPayStatus?) {
        when (status?.is_pay) {
            1 -> {
                activity.toast("支付成功")
                PayCompleteActivity.starter(
                        activity,
                        activity.payOrderVM.orderPrice ?: "0.0",
                        activity.payOrderVM.orderType
                )
            }
            else -> {
                activity.toast("支付失败")
            }
        }
    }
}
