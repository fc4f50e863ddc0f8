/*
 * Puts a fetched news page into the activity's adapter, resetting the list when the first page
 * arrives.
 */
package com.bravavan.farmer100k.home.ui

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.home.data.NewListRsp
import common.base.util.LogUtil

/**
 * NewsActivity 列表数据监听
 */
internal class NewsListObserver(private val activity: NewsActivity) : (NewListRsp?) ->Unit {
    override fun invoke(listRsp: NewListRsp?) {
        LogUtil.e("GXL_TEST", "it=${listRsp}")
        // Page 1 means a fresh load, so earlier items are cleared before the new ones go in.
        if (activity.indexVM.currentPageNum == 1) {
            activity.adapter.clear()
            // A null response or null data skips the hint, because null == 0 is false.
            if (listRsp?.data?.size == 0) {
                activity.showListHint("暂无相关的资讯")
            }
            activity.isShowLoadView(listRsp)
        }
        // Later pages are appended; a null response adds nothing.
        if (listRsp != null) {
            activity.adapter.addAll(listRsp.data)
        }
    }

}
