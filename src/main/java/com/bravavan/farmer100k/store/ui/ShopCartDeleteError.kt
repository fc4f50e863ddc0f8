/*
 * Shows a fixed toast on the cart activity when a deletion throws; the exception itself is
 * ignored.
 */
package com.bravavan.farmer100k.store.ui

import common.base.ext.Toasts

class ShopCartDeleteError(private val activity: ShopCartActivity) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        Toasts.toast(activity, "删除异常")
    }
}
