/*
 * Routes a thrown load exception to the activity's loadFail, passing no message.
 */
package com.bravavan.farmer100k.store.ui

class ShopCartLoadError(private val activity: ShopCartActivity) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        activity.loadFail()
    }
}
