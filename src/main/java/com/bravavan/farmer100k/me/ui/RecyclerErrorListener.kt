package com.bravavan.farmer100k.me.ui

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter

/**
 * Both showing and tapping the error footer resume loading more pages.
 */
class RecyclerErrorListener(private val activity: MyFarmOrderActivity) :
        RecyclerArrayAdapter.OnErrorListener {
    override fun onErrorShow() {
        //显示错误界面
        activity.adapter.resumeMore()
    }

    override fun onErrorClick() {
        activity.adapter.resumeMore()
    }
}
