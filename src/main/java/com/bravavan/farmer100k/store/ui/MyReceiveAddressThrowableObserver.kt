/*
 * Discards the throwable and calls the activity's loadFail with no message.
 */
package com.bravavan.farmer100k.store.ui

internal class MyReceiveAddressThrowableObserver(private val activity: MyReceiveAddressActivity) :
        (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        activity.loadFail()
    }
}
