/*
 * Both when the adapter's error view shows and when it is clicked, calls resumeMore on the product
 * activity's adapter.
 */
package com.bravavan.farmer100k.home.ui

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter

/**
 * OneProductActivity 错误事件
 */
class OneProductErrorListener(private val activity: OneProductActivity) :
    RecyclerArrayAdapter.OnErrorListener {
    override fun onErrorShow() {
        activity.adapter.resumeMore()
    }

    override fun onErrorClick() {
        activity.adapter.resumeMore()
    }

}
