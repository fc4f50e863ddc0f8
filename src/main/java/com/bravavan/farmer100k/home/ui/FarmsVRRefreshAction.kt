/*
 * Turns off the refresh indicator on the activity's EasyRecyclerView with id recyclerView.
 */
package com.bravavan.farmer100k.home.ui

import com.bravavan.farmer100k.R
import com.jude.easyrecyclerview.EasyRecyclerView

class FarmsVRRefreshAction(private val activity: FarmsVRActivity) : ()->Unit {
    override fun invoke() {
        activity.findViewById<EasyRecyclerView>(R.id.recyclerView).setRefreshing(false)
    }
}
