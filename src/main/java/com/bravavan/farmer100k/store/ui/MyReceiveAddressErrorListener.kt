/*
 * Calls resumeMore on the address activity's adapter both when the list's error footer appears and
 * when it is tapped.
 */
package com.bravavan.farmer100k.store.ui

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter

class MyReceiveAddressErrorListener(private val activity: MyReceiveAddressActivity) :
        RecyclerArrayAdapter.OnErrorListener {
    override fun onErrorShow() {
        activity.adapter.resumeMore()
    }

    override fun onErrorClick() {
        activity.adapter.resumeMore()
    }
}
