/*
 * On each call, looks up the activity's recyclerView by id and sets refreshing to false, ending
 * the pull-to-refresh indicator.
 */
package com.bravavan.farmer100k.me.ui

import com.bravavan.farmer100k.R
import com.jude.easyrecyclerview.EasyRecyclerView

/**
 * 加载完成后监听
 */
internal class DataObserverFinish(private val activity: MyFarmOrderActivity) :
        () -> Unit {
    override fun invoke() {
        activity.findViewById<EasyRecyclerView>(R.id.recyclerView).setRefreshing(false)
    }
}
