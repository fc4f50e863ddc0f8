/*
 * Stops the refresh indicator on the product activity's recyclerView; the view is looked up again
 * on every call.
 */
package com.bravavan.farmer100k.home.ui

import com.bravavan.farmer100k.R
import com.jude.easyrecyclerview.EasyRecyclerView

/**
 * OneProductActivity 结束刷新
 */
internal class OneProductRefreshAction(private val activity: OneProductActivity) : () -> Unit {
    override fun invoke() {
        activity.findViewById<EasyRecyclerView>(R.id.recyclerView).setRefreshing(false)
    }

}
