/*
 * Resumes the adapter's load-more paging whenever its error footer is shown or clicked, so the
 * failed page load is retried.
 */
package com.bravavan.farmer100k.store.ui

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter

class ShopCartErrorListener(private val activity: ShopCartActivity) : RecyclerArrayAdapter.OnErrorListener {
    override fun onErrorShow() {
        activity.adapter.resumeMore()
    }

    override fun onErrorClick() {
        activity.adapter.resumeMore()
    }

}
