/*
 * Both no-more-data callbacks are empty, so showing or clicking that footer does nothing.
 */
package com.bravavan.farmer100k.home.ui

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter

/**
 * NewsActivity 没有更多数据事件
 */
class NewsNoMoreListener() : RecyclerArrayAdapter.OnNoMoreListener {
    override fun onNoMoreShow() {

    }

    override fun onNoMoreClick() {

    }

}
