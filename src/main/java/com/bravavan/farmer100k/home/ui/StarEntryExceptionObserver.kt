/*
 * Reports any load exception to the activity through loadFail, ignoring the throwable.
 */
package com.bravavan.farmer100k.home.ui

internal class StarEntryExceptionObserver(private val activity: StarEntryActivity) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        activity.loadFail()
    }
}
