/*
 * Stops the pull-to-refresh spinner by finding the activity's EasyRecyclerView and setting
 * refreshing to false.
 */
package com.bravavan.farmer100k.store.ui

import com.bravavan.farmer100k.R
import com.jude.easyrecyclerview.EasyRecyclerView

internal class MyReceiveAddressRefreshStopper(private val activity: MyReceiveAddressActivity) :
        () -> Unit {
    override fun invoke() {
        activity.findViewById<EasyRecyclerView>(R.id.recyclerView).setRefreshing(false)
    }

}
