package com.bravavan.farmer100k.me.ui

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.me.data.WalletDetailsRsp
import com.jude.easyrecyclerview.EasyRecyclerView

import common.base.util.LogUtil

/**
 * Page one replaces the list. Only a non-null, empty list shows the empty view.
 */
internal class WalletDetailsDataSuccessHandler(private val activity: WalletDetailsActivity) : (WalletDetailsRsp?) -> Unit {
    override fun invoke(it: WalletDetailsRsp?) {
        LogUtil.e("GXL_TEST", "it=${it}")
        if (activity.myWalletVM.currentPageNum == 1) {
            activity.adapter.clear()

            if (it?.data?.size == 0) {
                activity.findViewById<EasyRecyclerView>(R.id.recyclerView).showEmpty()
            }
            activity.isShowLoadView(it)
        }
        // A null response adds nothing. Later pages append to the rows already shown.
        it?.let {
            activity.adapter.addAll(it.data)
        }
    }

}
