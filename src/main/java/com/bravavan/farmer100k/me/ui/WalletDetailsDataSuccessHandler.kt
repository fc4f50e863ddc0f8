/*
 * Applies one page of wallet detail results to the activity's list adapter. On page 1 it first
 * clears the list, shows an empty hint if needed and updates the load view; every page then
 * appends its data.
 */
package com.bravavan.farmer100k.me.ui

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.me.data.WalletDetailsRsp
import com.bravavan.farmer100k.home.ui.showListHint

import common.base.util.LogUtil

internal class WalletDetailsDataSuccessHandler(private val activity: WalletDetailsActivity) : (WalletDetailsRsp?) -> Unit {
    override fun invoke(rsp: WalletDetailsRsp?) {
        LogUtil.e("GXL_TEST", "it=${rsp}")
        if (activity.myWalletVM.currentPageNum == 1) {
            activity.adapter.clear()

            // A null response or null data is not equal to 0, so no hint is shown for those.
            if (rsp?.data?.size == 0) {
                activity.showListHint("暂无相关的交易信息", R.drawable.xl_store_order_empty, R.id.emptyHint)
            }
            activity.isShowLoadView(rsp)
        }
        rsp?.let {
            activity.adapter.addAll(it.data)
        }
    }

}
