/*
 * Applies one loaded page of cart items to the activity's adapter: page 1 replaces the contents,
 * and later pages are appended.
 */
package com.bravavan.farmer100k.store.ui

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.store.data.ShopCartRsp
import com.bravavan.farmer100k.home.ui.showListHint

class ShopCartListLoaded(private val activity: ShopCartActivity) : (List<ShopCartRsp>?) -> Unit {
    override fun invoke(list: List<ShopCartRsp>?) {
        if (activity.shopCartVM.currentPageNum == 1) {
            activity.adapter.clear()
            // Only an empty non-null list shows the hint, because for a null list null?.size is
            // null, not 0.
            if (list?.size == 0) {
                activity.showListHint("购物车还是空的", hintTextId = R.id.hintTv)
            }
        }
        // A null list adds nothing, so a null first page leaves the list cleared with no hint.
        list?.let { activity.adapter.addAll(it) }
    }

}
