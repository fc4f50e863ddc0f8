/*
 * Reacts to any exception, whatever it is, with the activity's argument-free loadFail.
 */
package com.bravavan.farmer100k.home.ui

class FarmsVRExceptionObserver(private val activity: FarmsVRActivity) : (Throwable?)->Unit {
    override fun invoke(e: Throwable?) {
        activity.loadFail()
    }
}
