/*
 * Stops the refresh indicator, looking up the recycler view by id on every call.
 */
package com.bravavan.farmer100k.home.ui

import com.bravavan.farmer100k.R
import com.jude.easyrecyclerview.EasyRecyclerView

internal class StarEntryRefreshObserver(private val activity: StarEntryActivity): () ->Unit {
    override fun invoke() {
        activity.findViewById<EasyRecyclerView>(R.id.recyclerView).setRefreshing(false)
    }
}
