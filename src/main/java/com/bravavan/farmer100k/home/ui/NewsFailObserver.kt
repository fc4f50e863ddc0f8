/*
 * Throwable callback that ignores the error and calls the activity's loadFail() without a message.
 */
package com.bravavan.farmer100k.home.ui

/**
 * NewsActivity 请求异常
 */
internal class NewsFailObserver(private val activity: NewsActivity) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        activity.loadFail()
    }

}
