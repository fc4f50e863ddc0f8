/*
 * Ignores the Throwable, even null, and calls the activity's no-argument loadFail().
 */
package com.bravavan.farmer100k.me.ui

/**
 * 加载时异常监听
 */
internal class DataObserverError(val activity: MyFarmOrderActivity) :
        (Throwable?) -> Unit {
    override fun invoke(error: Throwable?) {
        activity.loadFail()
    }
}
