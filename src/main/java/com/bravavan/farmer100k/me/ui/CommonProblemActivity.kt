/*
 * Shows a refreshable list of common problems that it asks MeVM for and receives back through
 * commonProblemListData. initData calls refreshList, which turns on the refresh spinner and
 * requests the list. Pull-to-refresh and taps on the empty view call refreshList again. The
 * observer in dataObserver clears the adapter when currentPageNum is 1 and then appends what
 * arrived. Failures go to loadFail, which pauses loading more on later pages or shows an error
 * empty state when no rows are shown, and onComplete turns the spinner off.
 */
package com.bravavan.farmer100k.me.ui

import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.BaseUIActivity
import com.bravavan.farmer100k.me.data.CommonProblemRsp
import com.bravavan.farmer100k.me.viewholder.CommonProblemItemHolder
import com.bravavan.farmer100k.me.vm.MeVM
import com.jude.easyrecyclerview.adapter.BaseViewHolder
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter
import common.base.annotation.BindViewModel
import common.base.ext.gone
import common.base.ext.visible
import kotlinx.android.synthetic.main.activity_common_problem.*

class CommonProblemActivity : BaseUIActivity() {

    @BindViewModel
    lateinit var meVM: MeVM

    // Assigned in initRecyclerView, which initView calls; any read before that throws
    // UninitializedPropertyAccessException.
    private lateinit var adapter: RecyclerArrayAdapter<CommonProblemRsp>

    companion object{
        const val TAG = "CommonProblemActivity"
        fun starter(ctx: Context){
            ctx.startActivity(Intent(ctx, CommonProblemActivity::class.java))
        }
    }

    override fun getTitleId(): Int = R.string.xl_common_problem
    override fun getContentViewId(): Int = R.layout.activity_common_problem

    override fun initView() {
        super.initView()
        initRecyclerView()
    }

    override fun initListener() {
        super.initListener()
        recyclerView.setRefreshListener {refreshList()}
        recyclerView.emptyView?.setOnClickListener { refreshList() }
    }

    private fun initRecyclerView() {
        recyclerView.setLayoutManager(
            LinearLayoutManager(this).also { it.orientation = RecyclerView.VERTICAL })
        // Each row is built by CommonProblemItemHolder, with viewType ignored, so every row shares
        // one layout.
        adapter = object : RecyclerArrayAdapter<CommonProblemRsp>(this) {
            override fun OnCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
                return CommonProblemItemHolder(parent)
            }
        }
        recyclerView.setAdapterWithProgress(adapter)
        // Both callbacks call resumeMore, so showing the error layout or tapping it resumes
        // loading more.
        adapter.setError(R.layout.view_error, object : RecyclerArrayAdapter.OnErrorListener {
            override fun onErrorShow() {
                adapter.resumeMore()
            }

            override fun onErrorClick() {
                adapter.resumeMore()
            }
        })
        // The empty state is set up at startup so the empty view already has its hint and image
        // before the first response.
        showEmpty("暂无相关的常见问题", R.drawable.xl_store_order_empty)
    }

    // A null hintRes hides the image, so showEmpty(text) shows only the text, while
    // showEmpty(text, res) also shows res as the image background.
    private fun showEmpty(hint: String, hintRes: Int ?= null){
        recyclerView.emptyView.findViewById<TextView>(R.id.showTv).apply {
            text = hint
            visible()
        }
        val hintImg = recyclerView.emptyView.findViewById<ImageView>(R.id.hintImg)
        hintRes?.let { hintImg.visible(); hintImg.setBackgroundResource(it) } ?:hintImg.gone()
        recyclerView.showEmpty()
    }

    override fun initData() {
        super.initData()
        refreshList()
    }

    private fun refreshList(){
        recyclerView.setRefreshing(true)
        meVM.getCommonProblemList()
    }

    override fun dataObserver() {
        super.dataObserver()
        quickObserve(liveData = meVM.commonProblemListData) {
            onSuccess {
                // Page 1 means a fresh load, so old rows are dropped first. An empty list shows
                // the empty hint, but a null list leaves the adapter cleared with no hint, since
                // null?.isEmpty() == true is false.
                if (meVM.currentPageNum == 1){
                    adapter.clear()
                    if (it?.isEmpty() == true){
                        showEmpty("暂无相关的常见问题", R.drawable.xl_store_order_empty)
                    }
                }
                // Appends to what is already there, so pages after the first add to earlier rows.
                it?.also { list -> adapter.addAll(list) }
            }
            onFailure { loadFail(it) }
            onException { loadFail() }
            onComplete {
                recyclerView.setRefreshing(false)
            }
        }
    }

    // On page 2 or later, loading more is paused. On page 1 with no rows, a server message shows
    // with the server image, and a null msg shows the network error text. The toast shows msg, or
    // a generic load-failure text when msg is null.
    private fun loadFail(msg: String ? = null){
        if (meVM.currentPageNum > 1){
            adapter.pauseMore()
        }else if (adapter.count == 0) {
            msg?.let { showEmpty(it, R.drawable.server_error_icon)
            }?: showEmpty(getString(R.string.xl_network_happen_error), R.drawable.network_error_icon)
        }
        showToast(msg ?: getString(R.string.xl_load_data_fail))
    }
}
