/*
 * Shows the FarmsVRInfoRsp rows of IndexVM in an EasyRecyclerView. initView builds the adapter and
 * the empty hint, and initData and each pull-to-refresh call getFarmsVRList. dataObserver hands
 * every result of farmsVRListData to success, failure, exception and completion handler objects
 * built with this activity. loadFail reads adapter, which exists only after initView has run. A
 * tapped row reaches enter through FarmsVRListener and opens its page in WebActivity.
 */
package com.bravavan.farmer100k.home.ui

import android.content.Context
import android.content.Intent
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.BaseUIActivity
import com.bravavan.farmer100k.common.base.ui.WebActivity
import com.bravavan.farmer100k.home.data.FarmsVRInfoRsp
import com.bravavan.farmer100k.home.viewholder.FarmsVRItemHolder
import com.bravavan.farmer100k.home.vm.IndexVM
import com.jude.easyrecyclerview.EasyRecyclerView
import com.jude.easyrecyclerview.adapter.BaseViewHolder
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter

import common.base.annotation.BindViewModel

/**
 * 农庄VR: the VR farm list, refreshed by a pull; a row opens its url.
 */
class FarmsVRActivity : BaseUIActivity(), FarmsVRItemHolder.FarmsVRListener {

    companion object {
        const val TAG = "FarmsVRActivity"

        fun starter(ctx: Context) {
            ctx.startActivity(Intent(ctx, FarmsVRActivity::class.java))
        }
    }

    @BindViewModel
    lateinit var indexVM: IndexVM

    lateinit var adapter: RecyclerArrayAdapter<FarmsVRInfoRsp>

    override fun getTitleId(): Int = R.string.xl_farms_vr

    override fun getContentViewId(): Int = R.layout.fragment_store_order_class_list

    override fun initView() {
        super.initView()
        val recyclerView = findViewById<EasyRecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Every row is a FarmsVRItemHolder, with this activity as the listener whose enter
        // receives the tap.
        adapter = object : RecyclerArrayAdapter<FarmsVRInfoRsp>(this) {
            override fun OnCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
                return FarmsVRItemHolder(parent, this@FarmsVRActivity)
            }
        }
        // setAdapterWithProgress shows the progress view until data arrives, but showListHint
        // below fills the empty view and switches to it at once.
        recyclerView.setAdapterWithProgress(adapter)
        // The error layout and its listener are registered before the first request, so a failed
        // load already has a view to show.
        adapter.setError(R.layout.view_error, FarmsVRErrorListener(this))
        showListHint("暂无相关的VR农庄")
    }

    override fun initListener() {
        super.initListener()
        findViewById<EasyRecyclerView>(R.id.recyclerView).setRefreshListener { indexVM.getFarmsVRList() }
    }

    override fun initData() {
        super.initData()
        indexVM.getFarmsVRList()
    }

    override fun dataObserver() {
        super.dataObserver()
        quickObserve(indexVM.farmsVRListData) {
            onSuccess(FarmsVRListObserver(this@FarmsVRActivity))
            onFailure(FarmsVRFailObserver(this@FarmsVRActivity))
            onException(FarmsVRExceptionObserver(this@FarmsVRActivity))
            onComplete(FarmsVRRefreshAction(this@FarmsVRActivity))
        }
    }

    /**
     * Passes the current row count. A failure with rows on screen keeps them and only toasts,
     * while with 0 rows the list becomes the error hint (null msg gives the network error text and
     * icon).
     */
    fun loadFail(msg: String? = null) = showLoadFail(adapter.count, msg)

    override fun enter(rsp: FarmsVRInfoRsp) {
        // A null url or name is passed on as an empty string.
        WebActivity.starter(rsp.url ?: "", rsp.name ?: "", this)
    }
}
