/*
 * Passes a load-error message, possibly null, on to the activity's loadFail(msg).
 */
package com.bravavan.farmer100k.home.ui

/**
 * NewsActivity 加载失败
 */
internal class NewsLoadErrorObserver(private val activity: NewsActivity) :(String?)->Unit {
    override fun invoke(msg: String?) {
        activity.loadFail(msg)
    }

}
