/*
 * Callbacks for the adapter's no-more state; both do nothing when it is shown or clicked.
 */
package com.bravavan.farmer100k.me.ui

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter

class WalletDetailsNoMoreListener : RecyclerArrayAdapter.OnNoMoreListener {
    override fun onNoMoreShow() {

    }

    override fun onNoMoreClick() {

    }
}
