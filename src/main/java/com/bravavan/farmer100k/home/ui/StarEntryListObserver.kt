/*
 * Adds each loaded page to the activity's adapter. On page 1 it first clears the old entries.
 */
package com.bravavan.farmer100k.home.ui

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.home.data.StarEntryDetailsRsp

internal class StarEntryListObserver(private val activity: StarEntryActivity): (List<StarEntryDetailsRsp>?)->Unit {
    override fun invoke(list: List<StarEntryDetailsRsp>?) {
        if(activity.indexVM.currentPageNum ==1){
            activity.adapter.clear()
            // A null list is not size 0, so only an empty page shows the hint.
            if(list?.size == 0){
                activity.showListHint("暂无相关的明星")
            }
        }
        list?.apply {
            activity.adapter.addAll(this)
        }
    }
}
