/*
 * Applies a loaded page of VR farms to the activity's adapter: page 1 replaces the list, and later
 * pages append.
 */
package com.bravavan.farmer100k.home.ui

import com.bravavan.farmer100k.home.data.FarmsVRInfoRsp

class FarmsVRListObserver(private val activity: FarmsVRActivity) : (List<FarmsVRInfoRsp>?)->Unit {
    override fun invoke(list: List<FarmsVRInfoRsp>?) {
        if (activity.indexVM.currentPageNum == 1) {
            activity.adapter.clear()
            // A null list shows no hint.
            if (list?.size == 0) {
                activity.showListHint("暂无相关的VR农庄")
            }
        }
        list?.let { activity.adapter.addAll(it) }
    }
}
