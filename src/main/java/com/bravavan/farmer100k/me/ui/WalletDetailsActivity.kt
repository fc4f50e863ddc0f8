/*
 * Shows MyWalletVM's paged wallet records (walletDetailsListData) in an EasyRecyclerView.
 * refreshList reloads from the start on opening, on a pull and on a tap on the empty view.
 * isShowLoadView adds a footer that loads the next page when it scrolls into view. loadFail uses
 * MyWalletVM.currentPageNum to tell a later-page failure, which is rolled back and paused, from a
 * first-page failure, which replaces the list. A tapped record opens BusinessDetailsActivity with
 * its id.
 */
package com.bravavan.farmer100k.me.ui

import android.content.Context
import android.content.Intent
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.BaseUIActivity
import com.bravavan.farmer100k.home.ui.showListHint
import com.bravavan.farmer100k.home.ui.showLoadFail
import com.bravavan.farmer100k.me.data.WalletDetailsRsp
import com.bravavan.farmer100k.me.viewholder.WalletDetailsItemHolder
import com.bravavan.farmer100k.me.vm.MyWalletVM
import com.jude.easyrecyclerview.adapter.BaseViewHolder
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter

import common.base.annotation.BindViewModel

import kotlinx.android.synthetic.main.activity_wallet_details.*

/**
 * 功能描述：钱包交易明细（分页），点击一条进入账单详情
 */
class WalletDetailsActivity : BaseUIActivity() {

    companion object {
        const val TAG = "WalletDetailsActivity"
        fun starter(ctx: Context) = ctx.startActivity(Intent(ctx, WalletDetailsActivity::class.java))
    }

    @BindViewModel
    lateinit var myWalletVM: MyWalletVM

    lateinit var adapter: RecyclerArrayAdapter<WalletDetailsRsp.Details>

    override fun getTitleId(): Int = R.string.xl_wallet_details

    override fun getContentViewId(): Int = R.layout.activity_wallet_details

    // Built at construction, before initView hands it to every WalletDetailsItemHolder.
    private val walletOperationListener = object : WalletDetailsItemHolder.WalletOperationListener {
        override fun enter(bill: WalletDetailsRsp.Details) {
            BusinessDetailsActivity.starter(this@WalletDetailsActivity, bill.id)
        }
    }

    override fun initView() {
        super.initView()
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = object : RecyclerArrayAdapter<WalletDetailsRsp.Details>(this) {
            override fun OnCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> =
                WalletDetailsItemHolder(parent, walletOperationListener)
        }
        recyclerView.setAdapterWithProgress(adapter)
        // Set before the first request; the footer switches to this view_error layout when
        // loadFail pauses it.
        adapter.setError(R.layout.view_error, WalletDetailsErrorListener(this))
        // The empty view of this layout uses R.id.emptyHint for its text and shows the
        // xl_store_order_empty icon.
        showListHint("暂无相关的交易信息", R.drawable.xl_store_order_empty, R.id.emptyHint)
    }

    override fun initListener() {
        super.initListener()
        recyclerView.setRefreshListener { refreshList() }
        // The empty view may be null, hence ?.; tapping it reloads the first page.
        recyclerView.emptyView?.setOnClickListener { refreshList() }
    }

    private fun refreshList() {
        // The spinner is shown even when the load is started from code.
        recyclerView.setRefreshing(true)
        myWalletVM.refreshWalletDetailsList()
    }

    override fun initData() {
        super.initData()
        refreshList()
    }

    override fun dataObserver() {
        super.dataObserver()
        quickObserve(myWalletVM.walletDetailsListData) {
            onSuccess(WalletDetailsDataSuccessHandler(this@WalletDetailsActivity))
            onFailure(WalletDetailsDataFailureHandler(this@WalletDetailsActivity))
            onException(WalletDetailsDataExceptionHandler(this@WalletDetailsActivity))
            onComplete(WalletDetailsRefreshDoneHandler(this@WalletDetailsActivity))
        }
    }

    /** Load-more is set up only when the first page comes back full. */
    fun isShowLoadView(retData: WalletDetailsRsp?) {
        if (retData != null && retData.data.size >= retData.pageSize) {
            adapter.setNoMore(R.layout.view_nomore, WalletDetailsNoMoreListener())
            // view_more needs no tap: onMoreShow calls loadMoreWalletDetailsList as the footer
            // appears, and onMoreClick is empty.
            adapter.setMore(R.layout.view_more, object : RecyclerArrayAdapter.OnMoreListener {
                override fun onMoreShow() {
                    myWalletVM.loadMoreWalletDetailsList()
                }

                override fun onMoreClick() {
                }
            })
        }
    }

    fun loadFail(msg: String? = null) {
        // A later page failed. For example currentPageNum 4 becomes 3, rows already loaded stay,
        // the footer shows its error view and a toast shows msg or the generic text.
        if (myWalletVM.currentPageNum > 1) {
            myWalletVM.currentPageNum-- // a retry asks for the failed page again
            adapter.pauseMore()
            showToast(msg ?: getString(R.string.xl_load_data_fail))
        } else {
            // The first page failed. With 0 rows, a server msg shows the server error icon, null
            // the network error.
            showLoadFail(adapter.count, msg, R.id.emptyHint)
        }
    }
}
