/*
 * Passes a failure message, which may be null, to the activity's loadFail.
 */
package com.bravavan.farmer100k.home.ui

internal class StarEntryFailObserver(private val activity: StarEntryActivity): (String?)->Unit {
    override fun invoke(msg: String?) {
        activity.loadFail(msg)
    }
}
