/*
 * Shows a paged list of promotion details that MeVM fetches, in a pull-to-refresh list with
 * footers for loading more, errors and the end of the list. Loading the screen's data starts a
 * refresh. The observer on promotionDetailsListData treats page 1 as a fresh list and later pages
 * as additions. The view model's currentPageNum is the shared state that decides this. On failure
 * it either steps that page number back and pauses paging, or shows the error in the empty view.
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
import com.bravavan.farmer100k.me.data.PromotionDetailsRsp
import com.bravavan.farmer100k.me.viewholder.PromotionDetailsItemHolder
import com.bravavan.farmer100k.me.vm.MeVM
import com.jude.easyrecyclerview.adapter.BaseViewHolder
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter

import common.base.annotation.BindViewModel
import common.base.ext.gone
import common.base.ext.visible

import kotlinx.android.synthetic.main.activity_promotion_details.*

class PromotionDetailsActivity : BaseUIActivity() {

    companion object {
        const val TAG = "PromotionDetailsActivity"
        /**
         * Passes no extras, since the screen fetches its own data.
         */
        fun starter(ctx: Context) {
            val intent = Intent(ctx, PromotionDetailsActivity::class.java)
            ctx.startActivity(intent)
        }
    }

    @BindViewModel
    lateinit var meVM: MeVM

    lateinit var adapter: RecyclerArrayAdapter<PromotionDetailsRsp.Details>

    override fun getTitleId(): Int = R.string.xl_promotion_details
    override fun getContentViewId(): Int = R.layout.activity_promotion_details

    override fun initView() {
        super.initView()
        initRecyclerView()
    }

    private fun initRecyclerView() {
        val mLayoutManager = LinearLayoutManager(this)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = mLayoutManager
        // Every row is built by PromotionDetailsItemHolder.
        adapter = object : RecyclerArrayAdapter<PromotionDetailsRsp.Details>(this) {
            override fun OnCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
                return PromotionDetailsItemHolder(parent)
            }
        }
        recyclerView.setAdapterWithProgress(adapter)
        adapter.setError(R.layout.view_error, object : RecyclerArrayAdapter.OnErrorListener {
            override fun onErrorShow() {
                // It stays until tapped: resuming here would ask for a failing page again, without end.
            }

            // Resuming shows the more footer again, whose onMoreShow asks again for the page that
            // loadFail stepped back to.
            override fun onErrorClick() {
                adapter.resumeMore()
            }
        })
        showEmpty("暂无相关的推广明细", R.drawable.xl_store_order_empty)
    }

    // The hint text is always shown. The icon is hidden when iconRes is null, and otherwise shown
    // as the view's background. The list then switches to the empty view.
    private fun showEmpty(hint: String, iconRes: Int? = null) {
        recyclerView.emptyView.findViewById<TextView>(R.id.hintTxt).text = hint
        recyclerView.emptyView.findViewById<TextView>(R.id.hintTxt).visible()
        recyclerView.emptyView.findViewById<ImageView>(R.id.hintImg).apply {
            if (iconRes == null) {
                gone()
            } else {
                visible()
                setBackgroundResource(iconRes)
            }
        }
        recyclerView.showEmpty()
    }

    override fun initListener() {
        super.initListener()
        recyclerView.setRefreshListener { refreshList() }
        // Tapping the empty view refreshes, so error messages shown there also act as a retry.
        recyclerView.emptyView?.setOnClickListener { refreshList() }
    }

    private fun refreshList() {
        // The spinner stays until onComplete clears it.
        recyclerView.setRefreshing(true)
        meVM.refreshPromotionDetailsList()
    }

    private fun loadList() {
        meVM.loadMorePromotionDetailsList()
    }

    override fun initData() {
        super.initData()
        refreshList()
    }

    override fun dataObserver() {
        super.dataObserver()
        meVM.promotionDetailsListData.quickObserve {
            onSuccess {
                // Only a page-1 response clears old rows and sets up paging. A null response
                // clears the rows without showing the empty hint.
                if (meVM.currentPageNum == 1) {
                    adapter.clear()
                    if (it?.data?.size == 0) {
                        showEmpty("暂无相关的推广明细", R.drawable.xl_store_order_empty)
                    }
                    isShowLoadView(it)
                }
                if (it != null) {
                    // Page-1 rows are added after the clear, and later pages are appended.
                    adapter.addAll(it.data)
                }
            }
            onFailure {
                loadFail(it)
            }
            onException {
                loadFail()
            }
            onComplete {
                // Runs after success, failure or exception alike.
                recyclerView.setRefreshing(false)
            }
        }
    }

    // A failure past page 1 keeps the rows already shown and switches to the error footer. On page
    // 1 with no rows, a server message gets the server icon and a missing message gets the network
    // one. A toast is shown in every case.
    fun loadFail(msg: String? = null) {
        if (meVM.currentPageNum > 1) {
            meVM.currentPageNum-- // a retry asks for the failed page again
            adapter.pauseMore()
        } else if (adapter.count == 0) {
            if (msg != null) {
                showEmpty(msg, R.drawable.server_error_icon)
            } else {
                showEmpty(getString(R.string.xl_network_happen_error), R.drawable.network_error_icon)
            }
        }
        showToast(msg ?: getString(R.string.xl_load_data_fail))
    }

    // 判断是否要显示加载更多
    fun isShowLoadView(retData: PromotionDetailsRsp?) {
        // Paging is set up only when a page comes back full. With pageSize 10, ten rows set up the
        // footers, while seven set nothing, so no more pages are asked for.
        if (retData != null && retData.data.size >= retData.pageSize) {
            adapter.setNoMore(R.layout.view_nomore, object : RecyclerArrayAdapter.OnNoMoreListener {
                override fun onNoMoreShow() {}
                override fun onNoMoreClick() {}
            })
            adapter.setMore(R.layout.view_more, object : RecyclerArrayAdapter.OnMoreListener {
                override fun onMoreShow() {
                    // Showing the footer asks for the next page.
                    loadList()
                }

                override fun onMoreClick() {}
            })
        }
    }
}
