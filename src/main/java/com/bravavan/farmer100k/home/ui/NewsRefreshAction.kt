/*
 * Stops the refresh indicator on the activity's recyclerView; the view is looked up again on every
 * call.
 */
package com.bravavan.farmer100k.home.ui

import com.bravavan.farmer100k.R
import com.jude.easyrecyclerview.EasyRecyclerView

/**
 * NewsActivity 结束刷新
 */
internal class NewsRefreshAction(private val activity: NewsActivity) : () -> Unit {
    override fun invoke() {
       activity.findViewById<EasyRecyclerView>(R.id.recyclerView).setRefreshing(false)
    }

}
