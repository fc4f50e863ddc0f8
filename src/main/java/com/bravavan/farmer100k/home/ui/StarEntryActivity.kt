/*
 * Shows IndexVM's StarEntryDetailsRsp rows in an EasyRecyclerView, loaded in one request with no
 * paging. initData and each pull call getStarList, and starListData results go to handler objects
 * built with this activity. loadFail needs adapter, set up in initView. A tapped row, reported by
 * StarEntryItemHolder, opens its url in WebActivity.
 */
package com.bravavan.farmer100k.home.ui

import android.content.Context
import android.content.Intent
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.BaseUIActivity
import com.bravavan.farmer100k.common.base.ui.WebActivity
import com.bravavan.farmer100k.home.data.StarEntryDetailsRsp
import com.bravavan.farmer100k.home.viewholder.StarEntryItemHolder
import com.bravavan.farmer100k.home.vm.IndexVM
import com.jude.easyrecyclerview.EasyRecyclerView
import com.jude.easyrecyclerview.adapter.BaseViewHolder
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter

import common.base.annotation.BindViewModel

/**
 * 明星入驻: the star-entry list, refreshed by a pull.
 */
class StarEntryActivity : BaseUIActivity(), StarEntryItemHolder.StarEntryListener {

    companion object {
        const val TAG = "StarEntryActivity"

        fun starter(ctx: Context) {
            ctx.startActivity(Intent(ctx, StarEntryActivity::class.java))
        }
    }

    @BindViewModel
    lateinit var indexVM: IndexVM

    lateinit var adapter: RecyclerArrayAdapter<StarEntryDetailsRsp>

    override fun getTitleId(): Int = R.string.xl_star_entry

    override fun getContentViewId(): Int = R.layout.fragment_store_order_class_list

    override fun initView() {
        super.initView()
        val recyclerView = findViewById<EasyRecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Each row is a StarEntryItemHolder with this activity as its listener.
        adapter = object : RecyclerArrayAdapter<StarEntryDetailsRsp>(this) {
            override fun OnCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
                return StarEntryItemHolder(parent, this@StarEntryActivity)
            }
        }
        recyclerView.setAdapterWithProgress(adapter)
        // Registered before the first request so the error layout is ready for a failed load.
        adapter.setError(R.layout.view_error, StarEntryErrorListener(this))
        // Fills and shows the empty view at once, in place of the progress view.
        showListHint("暂无相关的明星")
    }

    override fun initListener() {
        super.initListener()
        // A pull repeats the same single request as initData.
        findViewById<EasyRecyclerView>(R.id.recyclerView).setRefreshListener { indexVM.getStarList() }
    }

    override fun initData() {
        super.initData()
        indexVM.getStarList()
    }

    override fun dataObserver() {
        super.dataObserver()
        quickObserve(indexVM.starListData) {
            onSuccess(StarEntryListObserver(this@StarEntryActivity))
            onFailure(StarEntryFailObserver(this@StarEntryActivity))
            onException(StarEntryExceptionObserver(this@StarEntryActivity))
            onComplete(StarEntryRefreshObserver(this@StarEntryActivity))
        }
    }

    /**
     * With rows on screen a failure only toasts; with 0 rows the list shows the server or network
     * error hint.
     */
    fun loadFail(msg: String? = null) = showLoadFail(adapter.count, msg)

    override fun enter(rsp: StarEntryDetailsRsp) {
        // A null url or name becomes an empty string.
        WebActivity.starter(rsp.url ?: "", rsp.name ?: "", this)
    }
}
