/*
 * Acts on the pay-password check. An is_set of 2 opens the password dialog, any other value shows
 * a toast and opens ChangePayPwdActivity, and a null response does nothing.
 */
package com.bravavan.farmer100k.store.ui

import com.bravavan.farmer100k.me.ui.ChangePayPwdActivity
import com.bravavan.farmer100k.store.data.IsSetPwdRsp

import common.base.util.toast

internal class PayOrderPayPwdObserver(private val activity: PayOrderActivity) :
        (IsSetPwdRsp?) -> Unit {
    override fun invoke(rsp: IsSetPwdRsp?) {
        rsp?.let {
            if (it.is_set == 2) {
                activity.inputPayPwd()
            } else {
                activity.toast("请先设置支付密码")
                ChangePayPwdActivity.starter(activity)
            }
        }
    }
}
