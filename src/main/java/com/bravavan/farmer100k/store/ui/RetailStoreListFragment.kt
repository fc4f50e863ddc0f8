/*
 * Shows a paged, vertically scrolling list of goods for one type id, and loads its data lazily.
 * lazyLoad reads the id from the arguments that getInstance builds, then calls refreshList, which
 * asks StoreListVM for a fresh list; loadList asks for the next page when the load-more footer
 * comes into view. Results come back through dataObserver. When storeListVM.currentPageNum is 1 it
 * clears the adapter and decides whether load-more is offered, and it appends items for every
 * page. Failures go to loadFail, which steps the view model's page counter back on later pages or
 * fills the empty view on page 1.
 */
package com.bravavan.farmer100k.store.ui

import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.LinearLayoutManager

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.LazyLoadFragment
import com.bravavan.farmer100k.adapter.viewholder.ProductDetailsItemHolder
import com.bravavan.farmer100k.store.data.GoodsDetailsList
import com.bravavan.farmer100k.store.vm.StoreListVM
import com.jude.easyrecyclerview.adapter.BaseViewHolder
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter

import common.base.annotation.BindViewModel
import common.base.ext.gone
import common.base.ext.visible
import common.base.util.LogUtil

import kotlinx.android.synthetic.main.fragment_market_class_list.*

class RetailStoreListFragment : LazyLoadFragment() {

    companion object {
        const val TAG = "RetailStoreListFragment"
        private const val TYPE_ID = "type_id"
        private const val TYPE_NAME = "type_name"
        /**
         * Puts typeId and typeName into the arguments Bundle under the keys that lazyLoad reads
         * back. The lock on the class object covers only this construction.
         */
        fun getInstance(typeId: String, typeName: String): RetailStoreListFragment {
            synchronized(RetailStoreListFragment::class) {
                val fragment = RetailStoreListFragment()
                val bundle = Bundle()
                bundle.putString(TYPE_ID, typeId)
                bundle.putString(TYPE_NAME, typeName)
                fragment.arguments = bundle
                return fragment
            }
        }
    }

    @BindViewModel
    lateinit var storeListVM: StoreListVM
    private var typeId: String? = null
    private var typeName: String? = null
    // Set in initRecyclerView, called from initView. dataObserver, isShowLoadView and loadFail all
    // use it, so they rely on initView having run first.
    private lateinit var adapter: RecyclerArrayAdapter<GoodsDetailsList.Details>

    override fun initView() {
        super.initView()
        initRecyclerView()

    }

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(requireContext())
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager

        adapter = object :
            RecyclerArrayAdapter<GoodsDetailsList.Details>(requireContext()) {
            override fun OnCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
                return ProductDetailsItemHolder(parent)
            }
        }

        recyclerView.setAdapterWithProgress(adapter)
        adapter.setError(R.layout.view_error, object : RecyclerArrayAdapter.OnErrorListener {
            override fun onErrorShow() {
                // It stays until tapped: resuming here would ask for a failing page again, without end.
            }

            // Resumes the load-more that loadFail paused, so the failed page is asked for again.
            override fun onErrorClick() {
                adapter.resumeMore()
            }

        })

        adapter.setOnItemClickListener { position ->
            RetailGoodsDetailActivity.starter(requireContext(), adapter.getItem(position).product_id)
        }

        // Fills in the no-more-data hint and switches the list to its empty state before any
        // result arrives.
        showEmpty(getString(R.string.xl_no_more_data_available))

    }

    // Always shows the hint text. The image is shown, with hintRes as its background, only when
    // hintRes is passed; showEmpty(msg) alone hides it.
    private fun showEmpty(hint: String, @DrawableRes hintRes: Int? = null) {
        val view = recyclerView.emptyView
        val tvHint = view.findViewById<TextView>(R.id.hintTv)
        tvHint.text = hint
        tvHint.visible()
        val hintImg = view.findViewById<ImageView>(R.id.hintImg)
        if (hintRes != null) {
            hintImg.visible()
            hintImg.setBackgroundResource(hintRes)

        } else {
            hintImg.gone()
        }
        recyclerView.showEmpty()
    }

    override fun initListener() {
        super.initListener()
        recyclerView.setRefreshListener {
            refreshList()
        }

        // A tap on the empty view retries the whole list from a fresh request.
        recyclerView.emptyView?.setOnClickListener {
            refreshList()
        }
    }

    override fun lazyLoad() {
        typeId = arguments?.getString(TYPE_ID)
        typeName = arguments?.getString(TYPE_NAME)
        refreshList()
    }

    // With a null typeId no request is sent, and the parameter-lost hint is shown instead.
    private fun refreshList() {
        recyclerView.setRefreshing(true)
        typeId?.let { storeListVM.refreshGoodsDetailsList(it) }
        if (typeId == null) {
            showEmpty(getString(R.string.xl_param_lost_error))
        }
    }

    private fun loadList() {
        typeId?.let { storeListVM.loadMoreGoodsDetailsList(it) }
    }

    override fun dataObserver() {
        super.dataObserver()

        quickObserve(storeListVM.goodsDetailsListData) {
            onSuccess {
                LogUtil.e("GXL_TEST", "it=$it")
                // Page 1 counts as a refresh. Old rows are cleared first, an empty page brings
                // back the no-more-data hint, and isShowLoadView runs once for each refresh.
                if (storeListVM.currentPageNum == 1) {
                    adapter.clear()
                    if (it?.data?.size == 0) {
                        showEmpty(getString(R.string.xl_no_more_data_available))
                    }
                    isShowLoadView(it)
                }
                // Runs for every page, so later pages are appended after earlier ones. A null
                // result adds nothing.
                it?.let { detailsList -> adapter.addAll(detailsList.data) }

            }
            onFailure {
                loadFail(it)
            }
            onException {
                loadFail()
            }
            onComplete {
                // Runs after success, failure or exception alike, so the refresh spinner stops in
                // each case.
                recyclerView.setRefreshing(false)
            }
        }
    }

    // Load-more is only enabled when a full page was returned
    private fun isShowLoadView(retData: GoodsDetailsList?) {
        // For example, with pageSize 20, a page of 20 items sets the more footer; a page of 12
        // leaves it unset, so scrolling asks for no further page.
        if (retData != null && retData.data.size >= retData.pageSize) {
            adapter.setNoMore(R.layout.view_nomore, object : RecyclerArrayAdapter.OnNoMoreListener {
                override fun onNoMoreShow() {}

                override fun onNoMoreClick() {}

            })

            adapter.setMore(R.layout.view_more, object : RecyclerArrayAdapter.OnMoreListener {
                override fun onMoreShow() {
                    // Showing the footer is what triggers the request for the next page.
                    loadList()
                }

                override fun onMoreClick() {}
            })
        }
    }

    private fun loadFail(msg: String? = null) {
        // After a failure past page 1 the loaded items stay and load-more is paused. Tapping the
        // error footer resumes it to retry.
        if (storeListVM.currentPageNum > 1) {
            storeListVM.currentPageNum-- // a retry asks for the failed page again
            adapter.pauseMore()
        } else {
            // On page 1 the empty view is filled only when the list holds nothing. A server
            // message gets the server icon, and no message (the exception path) gets the network
            // icon.
            if (adapter.count == 0) {
                if (msg != null) {
                    showEmpty(msg, R.drawable.server_error_icon)
                } else {
                    showEmpty(getString(R.string.xl_network_happen_error), R.drawable.network_error_icon)
                }
            }
        }
        // The toast shows on every failure, using the server message when there is one and generic
        // text otherwise.
        showToast(msg ?: getString(R.string.xl_load_data_fail))
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_market_class_list
    }

}
