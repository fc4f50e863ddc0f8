/*
 * When the adapter's load-more error view is shown or tapped, calls resumeMore on the activity's
 * adapter.
 */
package com.bravavan.farmer100k.home.ui

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter

class StarEntryErrorListener(private val activity: StarEntryActivity): RecyclerArrayAdapter.OnErrorListener {
    override fun onErrorShow() {
        activity.adapter.resumeMore()
    }

    override fun onErrorClick() {
        activity.adapter.resumeMore()
    }
}
