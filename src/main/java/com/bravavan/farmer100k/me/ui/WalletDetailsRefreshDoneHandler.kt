/*
 * Function object that ends the refresh indicator of the activity's recyclerView, looking the view
 * up on every call.
 */
package com.bravavan.farmer100k.me.ui

import com.bravavan.farmer100k.R
import com.jude.easyrecyclerview.EasyRecyclerView

internal class WalletDetailsRefreshDoneHandler(private val activity: WalletDetailsActivity) : () -> Unit {
    override fun invoke() {
        activity.findViewById<EasyRecyclerView>(R.id.recyclerView).setRefreshing(false)
    }
}
