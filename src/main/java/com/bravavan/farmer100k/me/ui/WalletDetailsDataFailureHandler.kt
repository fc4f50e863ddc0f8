/*
 * Function object that passes a failure message, which may be null, to the activity's loadFail.
 */
package com.bravavan.farmer100k.me.ui

internal class WalletDetailsDataFailureHandler(private val activity: WalletDetailsActivity) : (String?) -> Unit {
    override fun invoke(msg: String?) {
        activity.loadFail(msg)
    }
}
