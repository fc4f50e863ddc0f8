/*
 * Shows a paged list of weekly reward records, fetched lazily through WeeklyRewardVM. The first
 * load, pull-to-refresh and taps on the empty view all go through refreshList, which starts the
 * spinner and asks the view model for the first page. The "click more" footer asks for the next
 * page instead. dataObserver gets each page: on page 1 it clears the adapter, shows the empty hint
 * if the page is empty and sets up the footers, then adds the rows. A failure shows an error empty
 * view only when no rows are listed, and always shows a toast.
 */
package com.bravavan.farmer100k.me.ui

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.LazyLoadFragment
import com.bravavan.farmer100k.home.data.WeekRewardRsp
import com.bravavan.farmer100k.home.vm.WeeklyRewardVM
import com.bravavan.farmer100k.me.viewholder.WalletRewardItemHolder
import com.jude.easyrecyclerview.adapter.BaseViewHolder
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter
import common.base.annotation.BindViewModel
import common.base.ext.gone
import common.base.ext.visible
import common.base.util.LogUtil
import kotlinx.android.synthetic.main.fragment_week_reward.*

class WeekRewardFragment : LazyLoadFragment() {

    // Filled in through the BindViewModel annotation; its currentPageNum tells a refresh result
    // from a load-more result.
    @BindViewModel
    lateinit var weeklyRewardVM: WeeklyRewardVM

    // Set in initRecyclerView; dataObserver and loadFail use it, so initView has to run before any
    // data arrives.
    lateinit var adapter: RecyclerArrayAdapter<WeekRewardRsp.RewardDetail>

    override fun getLayoutId(): Int = R.layout.fragment_week_reward


    override fun initView() {
        super.initView()
        initRecyclerView()
    }











    private fun initRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(requireContext())
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = linearLayoutManager
        adapter = object : RecyclerArrayAdapter<WeekRewardRsp.RewardDetail>(requireContext()) {
            override fun OnCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
                // Every row uses WalletRewardItemHolder, so there is one view type.
                return WalletRewardItemHolder(parent)
            }}
        recyclerView.setAdapterWithProgress(adapter)
        // Both showing and tapping the error footer call resumeMore, which lets the adapter try
        // the load-more step again.
        adapter.setError(R.layout.view_error, object : RecyclerArrayAdapter.OnErrorListener {
            override fun onErrorShow() {
                adapter.resumeMore()
            }

            override fun onErrorClick() {
                adapter.resumeMore()
            }
        })

        // Sets up the empty view with the default hint and no icon, and switches the list to its
        // empty state until data arrives.
        showEmpty("暂无相关的记录")

    }

    // With hintRes the icon is shown with that background; with null it is hidden. For example,
    // loadFail("x") passes server_error_icon.
    private fun showEmpty(hint: String, hintRes: Int? = null) {
        val hintView = recyclerView.emptyView.findViewById<TextView>(R.id.hint)
        hintView.setBackgroundResource(R.color.xl_transparent)
        hintView.text = hint
        visible(hintView)
        val iconView = recyclerView.emptyView.findViewById<ImageView>(R.id.hintImg)
        if (hintRes != null) {
            visible(iconView)
            iconView.setBackgroundResource(hintRes)
        } else {
            gone(iconView)
        }
        recyclerView.showEmpty()
    }

    override fun initListener() {
        super.initListener()
        recyclerView.setRefreshListener { refreshList() }

        // Safe call: if there is no empty view, no tap listener is set.
        recyclerView.emptyView?.setOnClickListener {
            refreshList()
        }
    }

    override fun lazyLoad() {
        refreshList()
    }

    private fun refreshList(){
        recyclerView.setRefreshing(true)
        weeklyRewardVM.refreshWeekRewardList()
    }


    private fun loadList() {
        weeklyRewardVM.loadMoreWeekRewardList()
    }

    override fun dataObserver() {
        super.dataObserver()


        quickObserve(weeklyRewardVM.getWeekRewardListData()){
            onSuccess {
                LogUtil.e("GXL_TEST","it=${it}")

                // Page 1 is a refresh result, so the old rows are dropped before the new ones are
                // added.
                if (weeklyRewardVM.currentPageNum == 1) {
                    adapter.clear()
                    // A null response or null data fails this check, so the hint is not reset;
                    // only a size of 0 shows it.
                    if (it?.data?.size==0){
                        showEmpty("暂无相关的记录")
                    }
                    isShowLoadView(it)
                }
                it?.let { rsp -> adapter.addAll(rsp.data) }
            }
            onFailure {
                loadFail(it)
            }
            onException {
                loadFail()
            }
            onComplete {
                // Runs after success, failure or exception, and stops the spinner started in
                // refreshList.
                recyclerView.setRefreshing(false)
            }
        }
    }

    internal fun isShowLoadView(retData: WeekRewardRsp?) {
        // The footers are set only when the first page is full. With pageSize 20, a page of 20
        // rows adds them and a page of 19 does not.
        if (retData != null && retData.data.size >= retData.pageSize) {
            adapter.setNoMore(R.layout.view_nomore, object : RecyclerArrayAdapter.OnNoMoreListener {
                override fun onNoMoreShow() {
                }

                override fun onNoMoreClick() {
                }
            })
            adapter.setMore(R.layout.view_click_more, object : RecyclerArrayAdapter.OnMoreListener {
                override fun onMoreShow() {
                }

                override fun onMoreClick() {
                    loadList()
                }
            })
        }
    }

    internal fun loadFail(msg: String? = null) {
        // The error empty view replaces the list only when no rows are shown; otherwise only the
        // toast appears.
        if (adapter.count == 0) {
            if (msg != null) {
                showEmpty(msg, R.drawable.server_error_icon)
            } else {
                showEmpty(getString(R.string.xl_network_happen_error), R.drawable.network_error_icon)
            }
        }
        showToast(msg ?: getString(R.string.xl_load_data_fail))
    }



}
