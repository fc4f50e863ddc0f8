/*
 * Shows IndexVM's news rows (NewListRsp.Details) in an EasyRecyclerView. initData and each pull
 * call refreshNewList, and newListData results go to handler objects built with this activity.
 * isShowLoadView adds a tap-to-load footer once a full page is seen, and the footer asks IndexVM
 * for the next page. loadFail needs adapter, which initView creates. A tapped row opens its url in
 * WebActivity.
 */
package com.bravavan.farmer100k.home.ui

import android.content.Context
import android.content.Intent
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.BaseUIActivity
import com.bravavan.farmer100k.common.base.ui.WebActivity
import com.bravavan.farmer100k.home.data.NewListRsp
import com.bravavan.farmer100k.home.viewholder.NewsItemHolder
import com.bravavan.farmer100k.home.vm.IndexVM
import com.jude.easyrecyclerview.EasyRecyclerView
import com.jude.easyrecyclerview.adapter.BaseViewHolder
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter

import common.base.annotation.BindViewModel

/**
 * 最新资讯: the news list, paged; a row opens its article.
 */
class NewsActivity : BaseUIActivity(), NewsItemHolder.NewsListener {

    companion object {
        const val TAG = "NewsActivity"

        fun starter(ctx: Context) {
            ctx.startActivity(Intent(ctx, NewsActivity::class.java))
        }
    }

    @BindViewModel
    lateinit var indexVM: IndexVM

    lateinit var adapter: RecyclerArrayAdapter<NewListRsp.Details>

    override fun getTitleId(): Int = R.string.xl_news

    override fun getContentViewId(): Int = R.layout.fragment_store_order_class_list

    override fun initView() {
        super.initView()
        val recyclerView = findViewById<EasyRecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Every row is a NewsItemHolder that reports taps back to enter on this activity.
        adapter = object : RecyclerArrayAdapter<NewListRsp.Details>(this) {
            override fun OnCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
                return NewsItemHolder(parent, this@NewsActivity)
            }
        }
        recyclerView.setAdapterWithProgress(adapter)
        // Registered before any request so a failed load has its error layout ready.
        adapter.setError(R.layout.view_error, NewsErrorListener(this))
        showListHint("暂无相关的资讯")
    }

    override fun initListener() {
        super.initListener()
        // A pull reloads from the start through refreshNewList, the same call initData makes.
        findViewById<EasyRecyclerView>(R.id.recyclerView).setRefreshListener { indexVM.refreshNewList() }
    }

    override fun initData() {
        super.initData()
        indexVM.refreshNewList()
    }

    override fun dataObserver() {
        super.dataObserver()
        quickObserve(indexVM.newListData) {
            onSuccess(NewsListObserver(this@NewsActivity))
            onFailure(NewsLoadErrorObserver(this@NewsActivity))
            onException(NewsFailObserver(this@NewsActivity))
            onComplete(NewsRefreshAction(this@NewsActivity))
        }
    }

    /**
     * Only a full first page turns load-more on: a tap on the footer asks for the next page, and a
     * page with no rows shows "no more".
     */
    fun isShowLoadView(rsp: NewListRsp?) {
        rsp?.let {
            // With pageSize 10, a page of 10 rows sets up the footer, while a page of 6 sets
            // nothing, so no further page can be asked for.
            if (it.data.size >= it.pageSize) {
                adapter.setNoMore(R.layout.view_nomore, NewsNoMoreListener())
                // view_click_more loads only on a tap: onMoreShow does nothing when the footer
                // appears, and onMoreClick asks for the next page.
                adapter.setMore(R.layout.view_click_more, object : RecyclerArrayAdapter.OnMoreListener {
                    override fun onMoreShow() {

                    }

                    override fun onMoreClick() {
                        indexVM.loadMoreNewList()
                    }
                })
            }
        }
    }

    /**
     * With rows already shown a failure only toasts; with 0 rows the hint is replaced by the
     * server or network error.
     */
    fun loadFail(msg: String? = null) = showLoadFail(adapter.count, msg)

    override fun enter(rsp: NewListRsp.Details) {
        // A null url or title becomes an empty string.
        WebActivity.starter(rsp.url ?: "", rsp.title ?: "", this)
    }
}
