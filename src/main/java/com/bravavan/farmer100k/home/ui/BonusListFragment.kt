/*
 * Lists bonus records for one type in a paged EasyRecyclerView backed by WeeklyRewardVM.
 * getInstance stores the type id and name as arguments, and lazyLoad reads them and requests the
 * first page; swipe-refresh or a tap on the empty view requests it again. The observer in
 * dataObserver clears the list on page one, installs the click-to-load-more footer when a full
 * page came back, and appends rows. Failures show an error empty view only when the list is empty,
 * and they always raise a toast.
 */
package com.bravavan.farmer100k.home.ui

import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.LazyLoadFragment
import com.bravavan.farmer100k.home.data.BonusListRsp
import com.bravavan.farmer100k.home.viewholder.BonusItemHolder
import com.bravavan.farmer100k.home.vm.WeeklyRewardVM
import com.jude.easyrecyclerview.EasyRecyclerView
import com.jude.easyrecyclerview.adapter.BaseViewHolder
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter

import common.base.annotation.BindViewModel
import common.base.ext.gone
import common.base.ext.visible
import common.base.util.LogUtil

class BonusListFragment : LazyLoadFragment() {

    companion object {

        const val TAG = "BonusListFragment"
        private const val TYPE_ID = "type_id"
        private const val TYPE_NAME = "type_name"


        fun getInstance(typeId: Int , typeName: String): BonusListFragment {
            synchronized(BonusListFragment::class) {
                val bundle = Bundle()
                val fragment = BonusListFragment()
                bundle.putInt(TYPE_ID, typeId)
                bundle.putString(TYPE_NAME, typeName)
                fragment.arguments = bundle
                return fragment
            }
        }
    }

    lateinit var adapter: RecyclerArrayAdapter<BonusListRsp.BonusDetail>

    @BindViewModel
    lateinit var weeklyRewardVM: WeeklyRewardVM

    /**
     * Defaults to 1 until lazyLoad reads the arguments. View holders read it when they are
     * created, so rows built after lazyLoad get the loaded type.
     */
    private var typeId = 1
    private var typeName: String ?= null

    override fun getLayoutId(): Int {
        return R.layout.fragment_store_order_class_list
    }

    override fun initView() {
        super.initView()
        initRecyclerView()
    }

    private fun initRecyclerView() {
        val manager = LinearLayoutManager(requireContext())
        manager.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<EasyRecyclerView>(R.id.recyclerView).layoutManager = manager
        adapter = object : RecyclerArrayAdapter<BonusListRsp.BonusDetail>(requireContext()) {
            override fun OnCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
                return BonusItemHolder(parent, typeId)
            }
        }
        requireView().findViewById<EasyRecyclerView>(R.id.recyclerView).setAdapterWithProgress(adapter)
        // Both error-footer callbacks call resumeMore, so the load-more footer can work again
        // after a failed page.
        adapter.setError(R.layout.view_error, object : RecyclerArrayAdapter.OnErrorListener {
            override fun onErrorShow() {
                adapter.resumeMore()
            }

            override fun onErrorClick() {
                adapter.resumeMore()
            }
        })
        // The empty view is shown before any data arrives, with no icon because hintRes is null.
        showEmpty("暂无相关的记录")
    }

    private fun showEmpty(hint: String, hintRes: Int? = null) {
        val hintText = requireView().findViewById<EasyRecyclerView>(R.id.recyclerView).emptyView.findViewById<TextView>(R.id.hintText)
        hintText.text = hint
        hintText.visible()
        val hintImg = requireView().findViewById<EasyRecyclerView>(R.id.recyclerView).emptyView.findViewById<ImageView>(R.id.hintImg)
        // A given drawable becomes the icon's background. Without one the icon is hidden, so an
        // error icon from an earlier call does not linger.
        hintRes?.let {
            hintImg.visible()
            hintImg.setBackgroundResource(it)
        } ?: run {
            hintImg.gone()
        }
        requireView().findViewById<EasyRecyclerView>(R.id.recyclerView).showEmpty()
    }

    override fun initListener() {
        super.initListener()
        requireView().findViewById<EasyRecyclerView>(R.id.recyclerView).setRefreshListener {
            refreshList()
        }
        requireView().findViewById<EasyRecyclerView>(R.id.recyclerView).emptyView?.let {
            it.setOnClickListener {
                refreshList()
            }
        }
    }

    override fun lazyLoad() {
        // The fallback 1 applies only when arguments is null; Bundle.getInt returns 0 when the key
        // is absent.
        typeId = arguments?.getInt(TYPE_ID)?: 1
        typeName = arguments?.getString(TYPE_NAME)
        refreshList()
    }

    private fun refreshList() {
        // The spinner set here is cleared in the observer's onComplete.
        requireView().findViewById<EasyRecyclerView>(R.id.recyclerView).isRefreshing = true
        weeklyRewardVM.refreshBonusList(typeId)
    }

    private fun loadList() {
        weeklyRewardVM.loadMoreBonusList(typeId)
    }

    override fun dataObserver() {
        super.dataObserver()

        quickObserve(weeklyRewardVM.getBonusListData()){
            onSuccess {
                LogUtil.e("GXL_TEST", "it="+it)
                // Page one replaces the list: it clears the adapter, shows the empty message if
                // zero rows came back, and decides on the load-more footer. Later pages are only
                // appended, and a null response appends nothing.
                if (weeklyRewardVM.currentPageNum == 1) {
                    adapter.clear()
                    if (it?.data?.size == 0) {
                        showEmpty("暂无相关的记录")
                    }
                    isShowLoadView(it)
                }
                it?.let {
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
                requireView().findViewById<EasyRecyclerView>(R.id.recyclerView).isRefreshing = false
            }
        }
    }
    fun isShowLoadView(retData: BonusListRsp?) {
        retData?.let {
            // Footers are installed only when the first page is full. With pageSize 10, ten rows
            // add them and seven rows add none, so a short first page offers no load-more.
            if (it.data.size >= retData.pageSize) {
                adapter.setNoMore(R.layout.view_nomore, object : RecyclerArrayAdapter.OnNoMoreListener {
                    override fun onNoMoreShow() {

                    }

                    override fun onNoMoreClick() {

                    }
                })
                adapter.setMore(R.layout.view_click_more, object : RecyclerArrayAdapter.OnMoreListener {
                    override fun onMoreShow() {

                    }

                    // Tapping the more footer requests the next page for the same typeId.
                    override fun onMoreClick() {
                        loadList()
                    }
                })
            }
        }
    }


    fun loadFail(msg: String? = null) {
        // The error empty view replaces the list only when no rows are shown. A message gets the
        // server icon; without one, the network error text and icon are used.
        if (adapter.count == 0) {
            msg?.let {
                showEmpty(it, R.drawable.server_error_icon)
            } ?: kotlin.run {
                showEmpty(
                    getString(R.string.xl_network_happen_error),
                    R.drawable.network_error_icon
                )
            }
        }
        // The toast appears whether or not rows are present, and falls back to a generic
        // load-failure text.
        showToast(msg ?: getString(R.string.xl_load_data_fail))
    }


}
