/*
 * Forwards a failure message, possibly null, to the activity's loadFail.
 */
package com.bravavan.farmer100k.home.ui

class FarmsVRFailObserver(private val activity: FarmsVRActivity) : (String?)->Unit {
    override fun invoke(msg: String?) {
        activity.loadFail(msg)
    }

}
