/*
 * Shows the user's withdrawal records as a paged, pull-to-refresh list backed by MeVM. initView
 * builds the adapter and the empty view, initListener ties pull-to-refresh and empty-view taps to
 * refreshList, and initData starts the first refresh. Every result arrives through dataObserver: a
 * result for page 1 clears the list and decides whether load-more is offered, and later pages are
 * appended. The page being loaded lives in meVM.currentPageNum, which both the observer and
 * loadFail read.
 */
package com.bravavan.farmer100k.me.ui

import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.BaseUIActivity
import com.bravavan.farmer100k.me.data.WithdrawalRecordRsp
import com.bravavan.farmer100k.me.viewholder.WithdrawalRecordItemHolder
import com.bravavan.farmer100k.me.vm.MeVM
import com.jude.easyrecyclerview.adapter.BaseViewHolder
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter

import common.base.annotation.BindViewModel
import common.base.ext.gone
import common.base.ext.visible

import common.base.util.LogUtil

import kotlinx.android.synthetic.main.activity_withdrawal_record.*

class WithdrawalRecordActivity : BaseUIActivity() {
    companion object {
        const val TAG = "WithdrawalRecordActivity"
        fun starter(ctx: Context) = ctx.startActivity(Intent(ctx, WithdrawalRecordActivity::class.java))
    }

    // Used by the observer and by loadFail, so initRecyclerView must have run before any result
    // arrives, or lateinit access throws.
    lateinit var adapter: RecyclerArrayAdapter<WithdrawalRecordRsp.Details>

    @BindViewModel
    lateinit var meVM: MeVM

    override fun getTitleId() = R.string.xl_withdrawal_record

    override fun getContentViewId() = R.layout.activity_withdrawal_record

    override fun initView() {
        super.initView()
        initRecyclerView()
    }

    private fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(this).apply { orientation = LinearLayoutManager.VERTICAL }
        adapter = object : RecyclerArrayAdapter<WithdrawalRecordRsp.Details>(this) {
            override fun OnCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> =
                WithdrawalRecordItemHolder(parent)
        }

        // The showEmpty call below replaces the initial progress state with the empty view until
        // the first page lands.
        recyclerView.setAdapterWithProgress(adapter)
        adapter.setError(
            R.layout.view_error,
            object : RecyclerArrayAdapter.OnErrorListener {
                override fun onErrorShow() {
                    // It stays until tapped: resuming here would ask for a failing page again, without end.
                }

                override fun onErrorClick() {
                    // Restarts load-more after pauseMore, so the footer's onMoreShow calls
                    // loadList again.
                    adapter.resumeMore()
                }

            })
        showEmpty("暂无相关的提现记录", R.drawable.xl_store_order_empty)
    }

    // A null hintRes hides the image and leaves only the text.
    private fun showEmpty(hint: String, hintRes: Int? = null) {
        val emptyText = recyclerView.emptyView.findViewById<TextView>(R.id.empty_text_prompt)
        emptyText.text = hint
        emptyText.visible()
        val emptyImage = recyclerView.emptyView.findViewById<ImageView>(R.id.hintImg)
        emptyImage.apply {
            hintRes?.let {
                visible()
                setBackgroundResource(it)
            } ?: gone()
        }
        recyclerView.showEmpty()
    }

    override fun initListener() {
        super.initListener()
        recyclerView.setRefreshListener { refreshList() }
        // The safe call skips the listener when the recycler has no empty view.
        recyclerView.emptyView?.setOnClickListener { refreshList() }
    }

    private fun refreshList() {
        recyclerView.setRefreshing(true)
        meVM.refreshWithdrawalRecordList()
    }

    private fun loadList() {
        meVM.loadMoreWithdrawalRecordList()
    }

    override fun initData() {
        super.initData()
        refreshList()
    }

    override fun dataObserver() {
        super.dataObserver()
        quickObserve(meVM.withdrawalRecordListData) {
            onSuccess {
                LogUtil.e("GXL_TEST", "it=$it")
                // Page 1 means this result came from a refresh, so it replaces the list instead of
                // extending it.
                if (meVM.currentPageNum == 1) {
                    adapter.clear()
                    // A null response or a null data list fails this check, so no empty view is
                    // shown and nothing is added.
                    if (it?.data?.size == 0) {
                        showEmpty("暂无相关的提现记录", R.drawable.xl_store_order_empty)
                    }
                    // Called only for page 1, so the footers are set up once per refresh.
                    isShowLoadView(it)
                }
                it?.let { rsp -> adapter.addAll(rsp.data) }
            }
            onFailure { loadFail(it) }
            onException { loadFail() }
            // Runs after success, failure or exception, so the refresh spinner always stops.
            onComplete { recyclerView.setRefreshing(false) }
        }
    }

    fun isShowLoadView(retData: WithdrawalRecordRsp?) {
        if (retData == null) return
        // A full page suggests more records exist. With pageSize 10, a first page of 10 adds the
        // more footer; a first page of 7 adds none, so no further page is requested.
        if (retData.data.size >= retData.pageSize) {
            adapter.setNoMore(
                R.layout.view_nomore,
                object : RecyclerArrayAdapter.OnNoMoreListener {
                    override fun onNoMoreShow() {
                    }

                    override fun onNoMoreClick() {
                    }

                })
            adapter.setMore(
                R.layout.view_more,
                object : RecyclerArrayAdapter.OnMoreListener {
                    // Fires when the footer scrolls into view and asks the view model for the next
                    // page.
                    override fun onMoreShow() {
                        loadList()
                    }

                    override fun onMoreClick() {

                    }

                })
        }
    }

    fun loadFail(msg: String? = null) {
        // Above 1, the failed call was a load-more and not a refresh.
        if (meVM.currentPageNum > 1) {
            meVM.currentPageNum-- // a retry asks for the failed page again
            //加载更多时失败的处理
            adapter.pauseMore()
        } else {
            //刷新时失败的处理
            if (adapter.count == 0) {
                msg?.let {
                    //显示请求错误信息
                    showEmpty(it, R.drawable.server_error_icon)
                } ?: let {
                    //显示网络异常
                    showEmpty(getString(R.string.xl_network_happen_error), R.drawable.network_error_icon)
                }
            }
        }
        // Every failure also shows a toast, using the server message when there is one.
        showToast(msg ?: getString(R.string.xl_load_data_fail))
    }
}
