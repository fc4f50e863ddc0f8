/*
 * Passes a load failure message, which may be null, on to the activity's loadFail.
 */
package com.bravavan.farmer100k.store.ui

class ShopCartLoadFailed(private val activity: ShopCartActivity) : (String?) -> Unit {
    override fun invoke(msg: String?) {
        activity.loadFail(msg)
    }
}
