/*
 * Both showing and clicking the list's load-more error view call resumeMore on the activity's
 * adapter.
 */
package com.bravavan.farmer100k.home.ui

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter

class FarmsVRErrorListener(private val activity: FarmsVRActivity) : RecyclerArrayAdapter.OnErrorListener {
    override fun onErrorShow() {
        activity.adapter.resumeMore()
    }

    override fun onErrorClick() {
        activity.adapter.resumeMore()
    }

}
