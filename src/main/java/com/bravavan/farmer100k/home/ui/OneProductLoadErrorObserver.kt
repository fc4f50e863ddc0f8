/*
 * Passes a load-error message, possibly null, on to the product activity's loadFail(msg).
 */
package com.bravavan.farmer100k.home.ui

/**
 * OneProductActivity 加载失败
 */
internal class OneProductLoadErrorObserver(private val activity: OneProductActivity) :
    (String?) -> Unit {
    override fun invoke(msg: String?) {
        activity.loadFail(msg)
    }

}
