/*
 * Ignores the result value, shows a success toast and opens PayCompleteActivity with the view
 * model's order type and its price, or "0.0" when the price is null.
 */
package com.bravavan.farmer100k.store.ui

import common.base.util.toast

internal class PayOrderPayResultObserver(private val activity: PayOrderActivity) :
        (Any?) -> Unit {
    override fun invoke(result: Any?) {
        activity.toast("支付成功")
        PayCompleteActivity.starter(
                activity,
                activity.payOrderVM.orderPrice ?: "0.0",
                activity.payOrderVM.orderType
        )
    }
}
