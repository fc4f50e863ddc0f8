package com.bravavan.farmer100k.me.ui

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter

/**
 * Both showing and tapping the error footer resume loading more.
 */
class WalletDetailsErrorListener(private val activity: WalletDetailsActivity) : RecyclerArrayAdapter.OnErrorListener {
    override fun onErrorShow() {
        activity.adapter.resumeMore()
    }

    override fun onErrorClick() {
        activity.adapter.resumeMore()
    }
}
