/*
 * Puts a fetched product page into the activity's adapter, clearing old items when the first page
 * arrives.
 */
package com.bravavan.farmer100k.home.ui

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.home.data.OneProductDetailsRsp

/**
 * OneProductActivity 列表数据监听
 */
internal class OneProductListObserver(private val activity: OneProductActivity) :
    (List<OneProductDetailsRsp>?) -> Unit {
    override fun invoke(list: List<OneProductDetailsRsp>?) {
        if (activity.indexVM.currentPageNum == 1) {
            activity.adapter.clear()
            // The hint shows only for an empty list; a null list gives null == 0, which is false.
            if (list?.size == 0) {
                activity.showListHint("暂无相关的商品")
            }
        }
        // Later pages are appended; a null list adds nothing.
        list?.let { activity.adapter.addAll(it) }
    }

}
