/*
 * Empty handlers for the no-more footer: showing or tapping it does nothing.
 */
package com.bravavan.farmer100k.me.ui

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter

class NoMoreListener : RecyclerArrayAdapter.OnNoMoreListener {
    override fun onNoMoreShow() {
    }

    override fun onNoMoreClick() {
    }
}
