/*
 * Toasts the given deletion failure message, or a fixed fallback text when it is null.
 */
package com.bravavan.farmer100k.store.ui

import common.base.ext.Toasts

class ShopCartDeleteFailed(private val activity: ShopCartActivity) : (String?) -> Unit {
    override fun invoke(msg: String?) {
        Toasts.toast(activity, msg?:"删除失败")
    }
}
