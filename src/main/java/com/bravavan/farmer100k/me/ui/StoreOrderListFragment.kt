/*
 * Shows one category of store orders as a paged list whose first request waits until the fragment
 * lazily loads. The type id from the arguments is read in lazyLoad, and refreshList asks
 * StoreOrderVM for that type's orders. The observer on storeOrderList fills the adapter: when
 * currentPageNum is 1 it clears the list and decides whether to offer load-more, and on other
 * pages it appends. Row buttons open PayOrderActivity or one shared ChangeOrderDialog. Confirming
 * in the dialog calls the matching cancel, confirm or delete on the view model, and each success
 * reloads the list.
 */
package com.bravavan.farmer100k.me.ui

import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.LazyLoadFragment
import com.bravavan.farmer100k.me.data.StoreOrderListRsp
import com.bravavan.farmer100k.me.dialog.ChangeOrderDialog
import com.bravavan.farmer100k.me.viewholder.StoreOrderItemHolder
import com.bravavan.farmer100k.me.vm.StoreOrderVM
import com.bravavan.farmer100k.store.ui.PayOrderActivity
import com.jude.easyrecyclerview.adapter.BaseViewHolder
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter

import common.base.annotation.BindViewModel
import common.base.ext.gone
import common.base.ext.visible
import common.base.util.LogUtil

import kotlinx.android.synthetic.main.fragment_store_order_class_list.*

class StoreOrderListFragment : LazyLoadFragment() {

    @BindViewModel
    lateinit var storeOrderVM: StoreOrderVM

    companion object {
        const val TAG = "StoreOrderListFragment"
        private const val TYPE_ID = "type_id"
        private const val TYPE_NAME = "type_name"
        /**
         * Stores both values in the arguments Bundle, so they are still there when the fragment is
         * recreated; lazyLoad reads them back.
         */
        fun getInstance(typeId: String, typeName: String) = synchronized(StoreOrderListFragment::class) {
            StoreOrderListFragment().apply {
                arguments = Bundle().apply {
                    putString(TYPE_ID, typeId)
                    putString(TYPE_NAME, typeName)
                }
            }
        }
    }

    // Set in initRecyclerView, which must run before any observer callback, isShowLoadView or
    // loadFail touches it.
    internal lateinit var adapter: RecyclerArrayAdapter<StoreOrderListRsp.Details>
    // Stays null until lazyLoad runs; if it is still null, refreshList shows the missing-parameter
    // hint and loadList does nothing.
    private var typeId: String? = null
    private var typeName: String? = null

    // Built on first use because the dialog needs a context; initListener is the first place that
    // touches it, when it sets the dialog's listener.
    private val changeOrderDialog by lazy {
        ChangeOrderDialog(requireContext())
    }

    private val orderOperationListener = object : StoreOrderItemHolder.OrderOperationListener {
        override fun cancelOrder(order: StoreOrderListRsp.Details) {
            changeOrderDialog.show(ChangeOrderDialog.ORDER_CANCEL, order)
        }

        override fun payOrder(order: StoreOrderListRsp.Details) {
            // An order without an id is skipped silently, and a missing price is passed as "0.0".
            order.order_id?.also {
                PayOrderActivity.starter(requireContext(), it, order.pay_price ?: "0.0")
            }
        }

        override fun deleteOrder(order: StoreOrderListRsp.Details) {
            changeOrderDialog.show(ChangeOrderDialog.ORDER_DELETE, order)
        }

        override fun sureOrder(order: StoreOrderListRsp.Details) {
            changeOrderDialog.show(ChangeOrderDialog.ORDER_SURE, order)
        }

        override fun lookLogistics(order: StoreOrderListRsp.Details) {

        }
    }

    override fun initView() {
        super.initView()
        initRecyclerView()
    }

    private fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(requireContext()).apply { orientation = RecyclerView.VERTICAL }
        // Every row uses StoreOrderItemHolder, and each holder is given the same listener, so its
        // buttons reach orderOperationListener.
        adapter = object : RecyclerArrayAdapter<StoreOrderListRsp.Details>(requireContext()) {
            override fun OnCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
                return StoreOrderItemHolder(parent, orderOperationListener)
            }
        }

        recyclerView.setAdapterWithProgress(adapter)
        adapter.setError(R.layout.view_error, object : RecyclerArrayAdapter.OnErrorListener {
            override fun onErrorShow() {
                // It stays until tapped: resuming here would ask for a failing page again, without end.
            }

            // Resuming shows the load-more footer again, and its onMoreShow asks for the page that
            // failed.
            override fun onErrorClick() {
                adapter.resumeMore()
            }
        })

        adapter.setOnItemClickListener {
        }

        // Calls showEmpty at setup, so the no-orders hint and image are set and shown before the
        // first response arrives.
        showEmpty("暂无相关的订单记录", R.drawable.xl_store_order_empty)
    }

    // The text is always shown; when hintRes is null the image is hidden, as it is for the
    // missing-parameter case.
    private fun showEmpty(hint: String, @DrawableRes hintRes: Int? = null) {
        recyclerView.emptyView.findViewById<TextView>(R.id.hintText).also {
            it.text = hint
            it.visible()
        }

        recyclerView.emptyView.findViewById<ImageView>(R.id.hintImg).also {
            if (hintRes != null) {
                it.visible()
                it.setBackgroundResource(hintRes)
            } else {
                it.gone()
            }
        }

        recyclerView.showEmpty()
    }

    override fun initListener() {
        super.initListener()

        recyclerView.setRefreshListener { refreshList() }
        // Tapping the empty view retries from the first page, so an error shown there can be
        // retried.
        recyclerView.emptyView?.setOnClickListener { refreshList() }

        // 取消订单，确认订单，删除订单回调
        changeOrderDialog.setChangeOrderListener { type, order ->
            when (type) {
                ChangeOrderDialog.ORDER_CANCEL -> {
                    order.order_id?.also { storeOrderVM.cancelOrder(it, "正在取消中...") }
                }
                ChangeOrderDialog.ORDER_SURE -> {
                    order.order_id?.also { storeOrderVM.sureOrder(it, "正在确认中...") }
                }
                ChangeOrderDialog.ORDER_DELETE -> {
                    order.order_id?.also { storeOrderVM.deleteOrder(it, "正在删除中...") }
                }
            }
        }
    }

    // Arguments are read here, not in onCreate, so nothing is requested until the lazy load runs.
    override fun lazyLoad() {
        typeId = arguments?.getString(TYPE_ID)
        typeName = arguments?.getString(TYPE_NAME)

        refreshList()
    }

    internal fun refreshList() {
        recyclerView.setRefreshing(true)

        typeId?.also {
            storeOrderVM.refreshStoreOrderList(it)
        } ?: run {
            showEmpty(getString(R.string.xl_param_lost_error))
        }
    }

    private fun loadList() {
        typeId?.also { storeOrderVM.loadMoreStoreOrderList(it) }
    }

    override fun dataObserver() {
        super.dataObserver()
        quickObserve(storeOrderVM.storeOrderList) {
            onSuccess {
                LogUtil.e("GXL_TEST", "it=${it}")
                // 加载第一页数据
                if (storeOrderVM.currentPageNum == 1) {
                    // Clears only for the first page, so a refresh replaces the rows and later
                    // pages are appended below them by addAll.
                    adapter.clear()

                    // The empty hint appears only when data has exactly zero items; null data
                    // skips it.
                    if (it?.data?.size == 0) showEmpty("暂无相关的订单记录", R.drawable.xl_store_order_empty)
                    // Runs only for the first page, so the load-more footers are set up once per
                    // refresh.
                    isShowLoadView(it)
                }

                it?.also {
                    adapter.addAll(it.data)
                }
            }
            onFailure { loadFail(it) }
            onException { loadFail() }
            // Runs after success, failure or exception alike, so the pull-to-refresh spinner
            // always stops.
            onComplete { recyclerView.setRefreshing(false) }
        }

        quickObserve(storeOrderVM.cancelOrder) {
            onSuccess {
                // Reloads from the first page so the changed order shows its new state or drops
                // out of the list.
                refreshList()
            }
            onFailure { showToast(it ?: "取消订单失败") }
            onException { showToast("取消订单异常") }
        }

        quickObserve(storeOrderVM.deleteOrder) {
            onSuccess {
                refreshList()
            }
            onFailure { showToast(it ?: "删除订单失败") }
            onException { showToast("删除订单异常") }
        }

        quickObserve(storeOrderVM.sureOrder) {
            onSuccess {
                refreshList()
            }
            onFailure { showToast(it ?: "确认收货失败") }
            onException { showToast("确认收货异常") }
        }
    }

    // Offers load-more only when the first page is full. For example, with pageSize 10, ten items
    // add a more footer whose onMoreShow calls loadList, while seven items add no footer and
    // nothing more is requested. A null response changes nothing.
    internal fun isShowLoadView(retData: StoreOrderListRsp?) {
        if (retData != null) {
            if (retData.data.size >= retData.pageSize) {
                adapter.setNoMore(R.layout.view_nomore, object : RecyclerArrayAdapter.OnNoMoreListener {
                    override fun onNoMoreShow() {
                    }

                    override fun onNoMoreClick() {
                    }
                })
                adapter.setMore(R.layout.view_more, object : RecyclerArrayAdapter.OnMoreListener {
                    override fun onMoreShow() {
                        loadList()
                    }

                    override fun onMoreClick() {
                    }

                })
            }
        }
    }

    // On a later page, pauseMore turns the footer into the error view, and tapping it resumes
    // loading. For example, if page 3 fails, tapping the footer asks for page 3 again. On the
    // first page the empty view changes only if no rows are shown: a server message gets the
    // server icon, and a null message, as sent by onException, gets the network text.
    internal fun loadFail(msg: String? = null) {
        if (storeOrderVM.currentPageNum > 1) {
            storeOrderVM.currentPageNum-- // a retry asks for the failed page again
            adapter.pauseMore()
        } else {
            if (adapter.count == 0) {
                if (msg != null) {
                    showEmpty(msg, R.drawable.server_error_icon)
                } else {
                    showEmpty(getString(R.string.xl_network_happen_error), R.drawable.network_error_icon)
                }
            }
        }

        // Shown on every failure, whether the error appears in the footer, in the empty view or
        // nowhere.
        val message = msg ?: getString(R.string.xl_load_data_fail)
        showToast(message)
    }

    override fun getLayoutId(): Int = R.layout.fragment_store_order_class_list
}
