/*
 * Puts each loaded page of addresses into the activity's adapter. On page 1 it clears the old rows
 * first and, if the page is empty, shows an empty-list hint. Any non-null page is then appended.
 */
package com.bravavan.farmer100k.store.ui

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.store.data.MyAddressRsp
import com.bravavan.farmer100k.home.ui.showListHint

internal class MyReceiveAddressListObserver(private val activity: MyReceiveAddressActivity) :
        (List<MyAddressRsp>?) -> Unit {
    override fun invoke(list: List<MyAddressRsp>?) {
        if (activity.myAddressVM.currentPageNum == 1) {
            activity.adapter.clear()
            // A null list on page 1 clears the rows but shows no hint, because null?.size gives
            // null, not 0.
            if (list?.size == 0) {
                activity.showListHint("还没有收货地址", hintTextId = R.id.hintTv)
            }
        }
        list?.let {
            activity.adapter.addAll(it)
        }
    }
}
