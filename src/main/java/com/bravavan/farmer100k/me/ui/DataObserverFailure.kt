/*
 * Passes the failure message, which may be null, straight to the activity's loadFail(msg).
 */
package com.bravavan.farmer100k.me.ui

/**
 * 加载失败监听
 */
internal class DataObserverFailure(private val activity: MyFarmOrderActivity) :
        (String?) -> Unit {
    override fun invoke(msg: String?) {
        activity.loadFail(msg)
    }
}
