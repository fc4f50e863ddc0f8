/*
 * Confirms a cart deletion with a toast, then calls refreshList so the list reloads; the result
 * value is ignored.
 */
package com.bravavan.farmer100k.store.ui

import common.base.ext.Toasts

class ShopCartDeleteSuccess(private val activity: ShopCartActivity) : (Any?) -> Unit {

    override fun invoke(result: Any?) {
        Toasts.toast(activity, "删除成功")
        activity.refreshList()
    }
}
