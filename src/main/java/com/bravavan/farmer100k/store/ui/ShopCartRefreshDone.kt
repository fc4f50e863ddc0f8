/*
 * Ends the pull-to-refresh indicator by looking up the activity's recycler view and setting
 * refreshing to false.
 */
package com.bravavan.farmer100k.store.ui

import com.bravavan.farmer100k.R
import com.jude.easyrecyclerview.EasyRecyclerView

class ShopCartRefreshDone(private val activity: ShopCartActivity) : () -> Unit {
    override fun invoke(){
        activity.findViewById<EasyRecyclerView>(R.id.recyclerView).setRefreshing(false)
    }
}
