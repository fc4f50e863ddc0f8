/*
 * Shows a paged, single-column list of adoptable goods for one type, fetched through StoreListVM
 * once the fragment is lazily loaded. getInstance stores the type id in the arguments, and
 * lazyLoad reads it before the first refresh. Pull-to-refresh and taps on the empty view repeat
 * that refresh. The observer in dataObserver clears the adapter on page one, decides whether a
 * load-more footer is needed and appends rows. When that footer shows, it asks for the next page;
 * a failure either rolls the page counter back and pauses load-more, or switches to an error empty
 * view when no rows are shown.
 */
package com.bravavan.farmer100k.store.ui

import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.adapter.viewholder.AdoptProductDetailsItemHolder
import com.bravavan.farmer100k.common.base.ui.LazyLoadFragment
import com.bravavan.farmer100k.home.data.IntegralGood
import com.bravavan.farmer100k.store.data.AdoptGoodsDetailsList
import com.bravavan.farmer100k.store.vm.StoreListVM
import com.jude.easyrecyclerview.adapter.BaseViewHolder
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter
import common.base.annotation.BindViewModel
import common.base.ext.gone
import common.base.ext.visible
import common.base.util.LogUtil
import kotlinx.android.synthetic.main.fragment_market_class_list.*

class AdoptedStoreListFragment : LazyLoadFragment() {

    // Assigned in initRecyclerView, so nothing may touch it before initView has run.
    lateinit var adapter: RecyclerArrayAdapter<IntegralGood>

    private var typeId: String? = null
    private var typeName: String? = null

    @BindViewModel
    lateinit var storeListVM: StoreListVM

    override fun initView() {
        super.initView()
        initRecyclerView()
    }

    private fun initRecyclerView() {
        // A grid with a span count of 1 lays items out as a plain vertical list.
        val layoutManager = GridLayoutManager(requireContext(), 1)
        layoutManager.orientation = RecyclerView.VERTICAL
        recyclerView.layoutManager = layoutManager
        adapter = object : RecyclerArrayAdapter<IntegralGood>(requireContext()) {
            override fun OnCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
                return AdoptProductDetailsItemHolder(parent, adoptProductDetailsListener)
            }
        }
        recyclerView.setAdapterWithProgress(adapter)
        adapter.setError(R.layout.view_error, object : RecyclerArrayAdapter.OnErrorListener {
            override fun onErrorShow() {
                // It stays until tapped: resuming here would ask for a failing page again, without end.
            }

            override fun onErrorClick() {
                // Resumes the load-more that loadFail paused, so the footer asks again for the
                // page whose number was rolled back.
                adapter.resumeMore()
            }
        })

        adapter.setOnItemClickListener { }
        // Starts on the no-data empty view; refreshList then turns the refresh indicator on.
        showEmpty(getString(R.string.xl_no_more_data_available))
    }

    // The icon is shown only when hintRes is given; with null it is hidden, so an earlier error
    // icon does not linger on a plain no-data view.
    private fun showEmpty(hint: String, hintRes: Int? = null) {
        recyclerView.emptyView.findViewById<TextView>(R.id.hintTv).apply {
            text = hint
            visible()
        }

        recyclerView.emptyView.findViewById<ImageView>(R.id.hintImg).apply {
            if (hintRes != null) {
                visible()
                setBackgroundResource(hintRes)
            } else {
                gone()
            }
        }
        recyclerView.showEmpty()
    }

    override fun initListener() {
        super.initListener()
        recyclerView.setRefreshListener { refreshList() }
        // Tapping the empty view, whether it shows no data or an error, asks for page one again.
        recyclerView.emptyView?.setOnClickListener { refreshList() }
    }

    override fun lazyLoad() {
        typeId = arguments?.getString(TYPE_ID)
        typeName = arguments?.getString(TYPE_NAME)
        refreshList()
    }

    private fun refreshList() {
        recyclerView.setRefreshing(true)
        // A null type id falls back to "0" here and in loadList alike.
        storeListVM.refreshAdoptGoodsDetailsList(typeId ?: "0")
    }

    private fun loadList() {
        storeListVM.loadMoreAdoptGoodsDetailsList(typeId ?: "0")
    }

    override fun dataObserver() {
        super.dataObserver()
        quickObserve(storeListVM.adoptGoodsDetailsListData) {
            onSuccess {
                LogUtil.e("GXL_TEST", "it=$it")
                // A first-page result clears the old rows and sets up the footers; later pages are
                // only appended.
                if (storeListVM.currentPageNum == 1) {
                    adapter.clear()
                    // For a null result this comparison is false, so a null first page shows no
                    // empty view here.
                    if (it?.data?.size == 0) showEmpty(getString(R.string.xl_no_more_data_available))
                    isShowLoadView(it)
                }
                it?.let { list ->
                    adapter.addAll(list.data)
                }
            }
            onFailure { loadFail(it) }
            onException { loadFail() }
            // Stops the refresh indicator that refreshList turned on.
            onComplete { recyclerView.setRefreshing(false) }
        }
    }

    override fun getLayoutId() = R.layout.fragment_market_class_list

    //判断是否显示加载更多布局
    internal fun isShowLoadView(retData: AdoptGoodsDetailsList?) {
        // Footers are attached only when the first page is full. For example, with pageSize 10, a
        // first page of 7 items returns here, so no load-more footer appears and onMoreShow never
        // fires. A page of 10 adds both footers.
        if (retData == null || retData.data.size < retData.pageSize) return
        adapter.setNoMore(R.layout.view_nomore, object : RecyclerArrayAdapter.OnNoMoreListener {
            override fun onNoMoreShow() {}
            override fun onNoMoreClick() {}
        })
        adapter.setMore(R.layout.view_more, object : RecyclerArrayAdapter.OnMoreListener {
            override fun onMoreShow() {
                loadList()
            }

            override fun onMoreClick() {}
        })
    }

    internal fun loadFail(msg: String? = null) {
        // When a later page fails, load-more is paused so the footer stops firing requests. Tapping
        // the error footer resumes it.
        if (storeListVM.currentPageNum > 1) {
            storeListVM.currentPageNum-- // a retry asks for the failed page again
            adapter.pauseMore() //失败，暂停加载事件
        } else {
            // On page one the error view replaces the list only when it is empty; rows already
            // shown stay, and only the toast reports the failure.
            if (adapter.count == 0) {
                //网络流异常
                if (msg != null) showEmpty(msg, R.drawable.server_error_icon)
                else showEmpty(getString(R.string.xl_network_happen_error), R.drawable.network_error_icon)
            }
        }
        // The toast appears for every failure, using the server message when there is one.
        showToast(msg ?: getString(R.string.xl_load_data_fail))
    }

    private val adoptProductDetailsListener =
        object : AdoptProductDetailsItemHolder.AdoptProductDetailsListener {
            override fun enter(rsp: IntegralGood) {
                AdoptedGoodsDetailActivity.starter(requireContext(), rsp.product_id.toString())
            }
        }

    companion object {
        const val TAG = "AdoptedStoreListFragment"
        private const val TYPE_ID = "type_id"
        private const val TYPE_NAME = "type_name"

        /**
         * The type id and name go into the arguments Bundle, which the system keeps when it
         * re-creates the fragment, so lazyLoad can read them back.
         */
        fun getInstance(typeId: String, typeName: String): AdoptedStoreListFragment {
            synchronized(AdoptedStoreListFragment::class) {
                val bundle = Bundle().apply {
                    putString(TYPE_ID, typeId)
                    putString(TYPE_NAME, typeName)
                }
                val fragment = AdoptedStoreListFragment()
                fragment.arguments = bundle
                return fragment
            }
        }
    }

}
