/*
 * Shows IndexVM's OneProductDetailsRsp rows in an EasyRecyclerView with no load-more footer, so
 * the list holds just what one getOneProductList call returns. initData and each pull make that
 * call, and oneProductData results go to handler objects built with this activity. The adapter is
 * created in initView and read by loadFail. A tapped row opens its url in WebActivity.
 */
package com.bravavan.farmer100k.home.ui

import android.content.Context
import android.content.Intent
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.BaseUIActivity
import com.bravavan.farmer100k.common.base.ui.WebActivity
import com.bravavan.farmer100k.home.data.OneProductDetailsRsp
import com.bravavan.farmer100k.home.viewholder.OneProductItemHolder
import com.bravavan.farmer100k.home.vm.IndexVM
import com.jude.easyrecyclerview.EasyRecyclerView
import com.jude.easyrecyclerview.adapter.BaseViewHolder
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter

import common.base.annotation.BindViewModel

/**
 * 1抵N货: the one-product list, refreshed by a pull.
 */
class OneProductActivity : BaseUIActivity(), OneProductItemHolder.OneProductListener {

    companion object {
        const val TAG = "OneProductActivity"

        fun starter(ctx: Context) {
            ctx.startActivity(Intent(ctx, OneProductActivity::class.java))
        }
    }

    @BindViewModel
    lateinit var indexVM: IndexVM

    lateinit var adapter: RecyclerArrayAdapter<OneProductDetailsRsp>

    override fun getTitleId(): Int = R.string.xl_one_product

    override fun getContentViewId(): Int = R.layout.fragment_store_order_class_list

    override fun initView() {
        super.initView()
        val recyclerView = findViewById<EasyRecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Each row is an OneProductItemHolder whose taps come back to enter.
        adapter = object : RecyclerArrayAdapter<OneProductDetailsRsp>(this) {
            override fun OnCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
                return OneProductItemHolder(parent, this@OneProductActivity)
            }
        }
        recyclerView.setAdapterWithProgress(adapter)
        // The error layout is set before the first load so a failure can be shown.
        adapter.setError(R.layout.view_error, OneProductErrorListener(this))
        // Puts the empty text in place and shows the empty view right away, replacing the progress
        // view until rows arrive.
        showListHint("暂无相关的商品")
    }

    override fun initListener() {
        super.initListener()
        // A pull repeats the full request; there is no paging state to reset.
        findViewById<EasyRecyclerView>(R.id.recyclerView).setRefreshListener { indexVM.getOneProductList() }
    }

    override fun initData() {
        super.initData()
        indexVM.getOneProductList()
    }

    override fun dataObserver() {
        super.dataObserver()
        quickObserve(indexVM.oneProductData) {
            onSuccess(OneProductListObserver(this@OneProductActivity))
            onFailure(OneProductLoadErrorObserver(this@OneProductActivity))
            onException(OneProductFailObserver(this@OneProductActivity))
            onComplete(OneProductRefreshAction(this@OneProductActivity))
        }
    }

    /**
     * Failure with rows shown leaves them and toasts; with 0 rows a null msg shows the network
     * error, a message the server error.
     */
    fun loadFail(msg: String? = null) = showLoadFail(adapter.count, msg)

    override fun enter(rsp: OneProductDetailsRsp) {
        // A null url or title is sent as an empty string.
        WebActivity.starter(rsp.url ?: "", rsp.title ?: "", this)
    }
}
