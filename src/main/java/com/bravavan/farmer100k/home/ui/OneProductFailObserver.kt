/*
 * Throwable callback that ignores the error and calls the product activity's loadFail() without a
 * message.
 */
package com.bravavan.farmer100k.home.ui

/**
 * OneProductActivity 请求异常
 */
internal class OneProductFailObserver(private val activity: OneProductActivity) :
    (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        activity.loadFail()
    }

}
