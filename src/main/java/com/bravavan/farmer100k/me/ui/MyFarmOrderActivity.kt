/*
 * Shows FarmerVM's paged adopted orders (storeOrderList) in an EasyRecyclerView. refreshList
 * reloads from the start when the screen opens, on a pull and on a tap on the empty view.
 * isShowLoadView adds a footer that fetches the next page as soon as it comes into view. loadFail
 * shares FarmerVM.currentPageNum: above 1 it rolls the page back and pauses the footer, and at 1
 * it shows the error in place of the list. A tapped order opens FarmerOrderDetailsActivity with
 * its order_id and total_price.
 */
package com.bravavan.farmer100k.me.ui

import android.content.Context
import android.content.Intent
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.BaseUIActivity
import com.bravavan.farmer100k.farmer.data.AdoptedOrderListRsp
import com.bravavan.farmer100k.farmer.ui.FarmerOrderDetailsActivity
import com.bravavan.farmer100k.farmer.viewholder.AdoptedOrderItemHolder
import com.bravavan.farmer100k.farmer.vm.FarmerVM
import com.bravavan.farmer100k.home.ui.showListHint
import com.bravavan.farmer100k.home.ui.showLoadFail
import com.jude.easyrecyclerview.adapter.BaseViewHolder
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter

import common.base.annotation.BindViewModel

import kotlinx.android.synthetic.main.activity_my_farm_order.*

/**
 * 功能描述：我的农场（认养）订单（分页），点击一条进入订单详情
 */
class MyFarmOrderActivity : BaseUIActivity() {

    companion object {
        const val TAG = "MyFarmOrderActivity"
        fun starter(ctx: Context) = ctx.startActivity(Intent(ctx, MyFarmOrderActivity::class.java))
    }

    @BindViewModel
    lateinit var farmerVM: FarmerVM

    lateinit var adapter: RecyclerArrayAdapter<AdoptedOrderListRsp.Data>

    override fun getTitleId(): Int = R.string.xl_my_farm_order

    override fun getContentViewId(): Int = R.layout.activity_my_farm_order

    // A field initializer, so it is set when the activity is constructed, before initView creates
    // any holder.
    private val orderOperationListener = object : AdoptedOrderItemHolder.OrderOperationListener {
        override fun enterOrder(order: AdoptedOrderListRsp.Data) {
            FarmerOrderDetailsActivity.starter(this@MyFarmOrderActivity, order.order_id, order.total_price)
        }
    }

    override fun initView() {
        super.initView()
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = object : RecyclerArrayAdapter<AdoptedOrderListRsp.Data>(this) {
            override fun OnCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> =
                AdoptedOrderItemHolder(parent, orderOperationListener)
        }
        recyclerView.setAdapterWithProgress(adapter)
        // Registered before any request; pauseMore in loadFail switches the footer to this
        // view_error layout.
        adapter.setError(R.layout.view_error, RecyclerErrorListener(this))
        // This layout's empty view keeps its text in R.id.emptyHint and shows the
        // xl_store_order_empty icon.
        showListHint("暂无相关的订单记录", R.drawable.xl_store_order_empty, R.id.emptyHint)
    }

    override fun initListener() {
        super.initListener()
        recyclerView.setRefreshListener { refreshList() }
        // emptyView may be null, hence ?.; a tap on the empty or error hint retries the first
        // page.
        recyclerView.emptyView?.setOnClickListener { refreshList() }
    }

    private fun refreshList() {
        // Shows the refresh spinner also for loads started from code, not only by a pull.
        recyclerView.setRefreshing(true)
        farmerVM.refreshAdoptedOrderList()
    }

    override fun initData() {
        super.initData()
        refreshList()
    }

    override fun dataObserver() {
        super.dataObserver()
        quickObserve(farmerVM.storeOrderList) {
            onSuccess(DataObserverSuccess(this@MyFarmOrderActivity))
            onFailure(DataObserverFailure(this@MyFarmOrderActivity))
            onException(DataObserverError(this@MyFarmOrderActivity))
            onComplete(DataObserverFinish(this@MyFarmOrderActivity))
        }
    }

    /** Load-more is set up only when the first page comes back full. */
    fun isShowLoadView(retData: AdoptedOrderListRsp?) {
        if (retData != null && retData.data.size >= retData.pageSize) {
            adapter.setNoMore(R.layout.view_nomore, NoMoreListener())
            // view_more loads by itself: onMoreShow calls loadMoreStoreOrderList when the footer
            // scrolls into view, and onMoreClick does nothing.
            adapter.setMore(R.layout.view_more, object : RecyclerArrayAdapter.OnMoreListener {
                override fun onMoreShow() {
                    farmerVM.loadMoreStoreOrderList()
                }

                override fun onMoreClick() {
                }
            })
        }
    }

    fun loadFail(msg: String? = null) {
        // A page after the first failed, so the rows already shown stay. With currentPageNum at 3
        // it drops to 2, the footer is paused into its error view, and a toast shows msg or the
        // generic text.
        if (farmerVM.currentPageNum > 1) {
            farmerVM.currentPageNum-- // a retry asks for the failed page again
            adapter.pauseMore()
            showToast(msg ?: getString(R.string.xl_load_data_fail))
        } else {
            // The first page failed. An empty list with a null msg shows the network error icon
            // and text in emptyHint.
            showLoadFail(adapter.count, msg, R.id.emptyHint)
        }
    }
}
