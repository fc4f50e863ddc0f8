package com.bravavan.farmer100k.me.ui

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter

/**
 * Tapping the error footer resumes loading more pages.
 */
class RecyclerErrorListener(private val activity: MyFarmOrderActivity) :
        RecyclerArrayAdapter.OnErrorListener {
    override fun onErrorShow() {
        // It stays until tapped: resuming here would ask for a failing page again, without end.
    }

    override fun onErrorClick() {
        activity.adapter.resumeMore()
    }
}
