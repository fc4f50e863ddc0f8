package com.bravavan.farmer100k.me.ui

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.farmer.data.AdoptedOrderListRsp
import com.jude.easyrecyclerview.EasyRecyclerView
import common.base.util.LogUtil

/**
 * 加载成功监听
 */
internal class DataObserverSuccess(private val activity: MyFarmOrderActivity) :
        (AdoptedOrderListRsp?) -> Unit {
    override fun invoke(rsp: AdoptedOrderListRsp?) {
        LogUtil.e("GXL_TEST", "it=$rsp")
        // Page 1 means a fresh load, so old rows are cleared; later pages only append.
        if (activity.farmerVM.currentPageNum == 1) {
            activity.adapter.clear()
            //空白页
            if (rsp?.data?.size == 0) {
                activity.findViewById<EasyRecyclerView>(R.id.recyclerView).showEmpty()
            }
            activity.isShowLoadView(rsp)
        }
        // A null response still clears page 1 but appends nothing.
        rsp?.let {
            activity.adapter.addAll(rsp.data)
        }
    }
}
