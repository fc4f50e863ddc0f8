/*
 * Passes a possibly null error message straight to the address activity's loadFail.
 */
package com.bravavan.farmer100k.store.ui

internal class MyReceiveAddressErrorObserver(private val activity: MyReceiveAddressActivity) :
        (String?) -> Unit {
    override fun invoke(msg: String?) {
        activity.loadFail(msg)
    }
}
