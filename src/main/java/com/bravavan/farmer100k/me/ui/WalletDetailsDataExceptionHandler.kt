/*
 * Function object that reports any load error to the activity's loadFail, without passing the
 * throwable on.
 */
package com.bravavan.farmer100k.me.ui

internal class WalletDetailsDataExceptionHandler(private val activity: WalletDetailsActivity) : (Throwable?) -> Unit {
    override fun invoke(error: Throwable?) {
        activity.loadFail()
    }

}
