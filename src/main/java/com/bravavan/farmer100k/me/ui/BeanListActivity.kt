/*
 * Shows a paged, pull-to-refresh list of bean transaction details for the bean type passed in
 * through the launching Intent. initData stores that type on MyWalletVM and asks for the first
 * page. Results come back through beanListData and are handled in dataObserver: on page one the
 * adapter is cleared, the empty view or load-more footers are set up, and then every page's rows
 * are appended. The activity reads the view model's currentPageNum to tell a refresh from a later
 * page, and lowers it again when a later page fails.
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
import com.bravavan.farmer100k.me.data.BeanListRsp
import com.bravavan.farmer100k.me.viewholder.BeanListItemHolder
import com.bravavan.farmer100k.me.vm.MyWalletVM
import com.jude.easyrecyclerview.adapter.BaseViewHolder
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter

import common.base.annotation.BindViewModel
import common.base.ext.gone
import common.base.ext.visible
import common.base.util.LogUtil

import kotlinx.android.synthetic.main.activity_wallet_details.*

class BeanListActivity : BaseUIActivity() {

    companion object {

        const val BEAN_TYPE = "bean_type"

        const val TAG: String = "BeanListActivity"

        /**
         * The bean type given here is read back in initData; if the extra is missing, it falls
         * back to 1.
         */
        fun starter(ctx: Context, beanType: Int) {
            val intent = Intent(ctx, BeanListActivity::class.java)
            intent.putExtra(BEAN_TYPE, beanType)
            ctx.startActivity(intent)
        }
    }

    @BindViewModel
    lateinit var myWalletVM: MyWalletVM

    override fun getTitleId(): Int = R.string.xl_wallet_details

    override fun getContentViewId(): Int = R.layout.activity_wallet_details

    override fun initView() {
        super.initView()
        initRecyclerView()
    }

    // This is assigned in initRecyclerView; any use before that throws
    // UninitializedPropertyAccessException.
    lateinit var adapter: RecyclerArrayAdapter<BeanListRsp.Details>


    val beanOperationListener = object : BeanListItemHolder.BeanOperationListener {

        override fun enter(bean: BeanListRsp.Details) {
        }
    }


    private fun initRecyclerView() {
        val manager = LinearLayoutManager(this)
        manager.orientation = RecyclerView.VERTICAL
        recyclerView.layoutManager = manager
        adapter = object : RecyclerArrayAdapter<BeanListRsp.Details>(this) {
            override fun OnCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
                // Each holder takes the view model's beanType when it is created, so initData must
                // set that type before rows are built.
                return BeanListItemHolder(parent, myWalletVM.beanType, beanOperationListener)
            }
        }
        recyclerView.setAdapterWithProgress(adapter)
        adapter.setError(R.layout.view_error, object : RecyclerArrayAdapter.OnErrorListener {
            override fun onErrorShow() {
                // It stays until tapped: resuming here would ask for a failing page again, without end.
            }

            // After loadFail has lowered the page counter, resuming asks for the failed page
            // again.
            override fun onErrorClick() {
                adapter.resumeMore()
            }
        })
        // The empty view's text and image until the first page arrives.
        showEmpty("暂无相关的交易信息", R.drawable.xl_store_order_empty)
    }

    // The hint text is always shown. The image uses hintRes as its background, or is hidden when
    // hintRes is null.
    private fun showEmpty(hint: String, hintRes: Int? = null) {
        val emptyText = this@BeanListActivity.recyclerView.emptyView.findViewById<TextView>(R.id.emptyHint)
        emptyText.text = hint
        emptyText.visible()
        val emptyImage = this@BeanListActivity.recyclerView.emptyView.findViewById<ImageView>(R.id.hintImg)
        hintRes?.let {
            emptyImage.visible()
            emptyImage.setBackgroundResource(it)
        } ?: let {
            emptyImage.gone()
        }

        this@BeanListActivity.recyclerView.showEmpty()
    }

    override fun initListener() {
        super.initListener()
        recyclerView.setRefreshListener { refreshList() }
        // Tapping the empty view, including its error states, reloads from page one.
        recyclerView.emptyView?.setOnClickListener { refreshList() }
    }


    private fun refreshList() {
        // The spinner is turned on before the request; onComplete turns it off whatever the
        // outcome.
        recyclerView.setRefreshing(true)
        myWalletVM.refreshBeanList()
    }

    private fun loadList() {
        myWalletVM.loadMoreBeanList()
    }

    override fun initData() {
        super.initData()
        myWalletVM.beanType = intent.getIntExtra(BEAN_TYPE, 1)
        refreshList()
    }

    override fun dataObserver() {
        super.dataObserver()
        quickObserve(myWalletVM.beanListData) {
            onSuccess {
                LogUtil.e("GXL_TEST", "it=$it")
                // Page one means a refresh, so the old rows are dropped before the new ones are
                // added.
                if (myWalletVM.currentPageNum == 1) {
                    adapter.clear()
                    // A null response makes this false, so no empty view is shown; only a list of
                    // zero rows shows it.
                    if (it?.data?.size == 0) {
                        showEmpty("暂无相关的交易信息", R.drawable.xl_store_order_empty)
                    }
                    // The load-more footers are only set up here, from the first page's size.
                    isShowLoadView(it)
                }
                it?.let {
                    adapter.addAll(it.data)
                }
            }
            onFailure { msg ->
                loadFail(msg)
            }
            onException {
                loadFail()
            }
            onComplete {
                recyclerView.setRefreshing(false)
            }
        }
    }

    fun isShowLoadView(retData: BeanListRsp?) {
        // With pageSize 20, a first page of 20 rows sets both footers; a page of 15 sets neither,
        // so the list ends with no footer. A null response also sets neither.
        if (retData != null && retData.data.size >= retData.pageSize) {
            adapter.setNoMore(R.layout.view_nomore, object : RecyclerArrayAdapter.OnNoMoreListener {

                override fun onNoMoreShow() {
                }

                override fun onNoMoreClick() {
                }
            })

            adapter.setMore(R.layout.view_more, object : RecyclerArrayAdapter.OnMoreListener {
                override fun onMoreShow() {
                    // Scrolling the footer into view asks the view model for the next page.
                    loadList()
                }

                override fun onMoreClick() {
                }
            })
        }
    }

    fun loadFail(msg: String? = null) {
        // When a later page fails, the rows already shown are kept. pauseMore puts up the error
        // footer set in initRecyclerView.
        if (myWalletVM.currentPageNum > 1) {
            myWalletVM.currentPageNum-- // a retry asks for the failed page again
            adapter.pauseMore()
        } else {
            // A failed refresh only replaces the list with an error view when no rows are shown. A
            // server message gets the server image; a missing message gets the network text and
            // image.
            if (adapter.count == 0) {
                msg?.let {
                    showEmpty(it, R.drawable.server_error_icon)
                } ?: let {
                    showEmpty(this@BeanListActivity.getString(R.string.xl_network_happen_error), R.drawable.network_error_icon)
                }
            }
        }
        // A toast is shown for every failure, with the server message when there is one.
        showToast(msg ?: getString(R.string.xl_load_data_fail))
    }
}
