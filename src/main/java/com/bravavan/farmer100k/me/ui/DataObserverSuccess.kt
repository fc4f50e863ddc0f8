/*
 * Appends each loaded page of adopted orders to the adapter; when currentPageNum is 1 the list is
 * cleared first and may show the empty hint.
 */
package com.bravavan.farmer100k.me.ui

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.farmer.data.AdoptedOrderListRsp
import com.bravavan.farmer100k.home.ui.showListHint
import common.base.util.LogUtil

/**
 * 加载成功监听
 */
internal class DataObserverSuccess(private val activity: MyFarmOrderActivity) :
        (AdoptedOrderListRsp?) -> Unit {
    override fun invoke(rsp: AdoptedOrderListRsp?) {
        LogUtil.e("GXL_TEST", "it=$rsp")
        if (activity.farmerVM.currentPageNum == 1) {
            activity.adapter.clear()
            //空白页
            if (rsp?.data?.size == 0) {
                activity.showListHint("暂无相关的订单记录", R.drawable.xl_store_order_empty, R.id.emptyHint)
            }
            activity.isShowLoadView(rsp)
        }
        rsp?.let {
            activity.adapter.addAll(rsp.data)
        }
    }
}
