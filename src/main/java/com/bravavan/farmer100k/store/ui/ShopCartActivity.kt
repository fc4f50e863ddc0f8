/*
 * Shows ShopCartVM's cart items in an EasyRecyclerView with select-all, delete and checkout. Row
 * changes from ShopCartItemHolder go to shopCartVM.updateShopCart. The "删除" button opens a confirm
 * dialog, and confirming deletes through the VM. Checkout sends the order from placeOrder to
 * SureOrderActivity. Results of shopCartListData and deleteShopGoodData go to handler objects
 * built with this activity, while plain observers keep the select-all mark and the total price in
 * step with the VM.
 */
package com.bravavan.farmer100k.store.ui

import android.content.Context
import android.content.Intent
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.BaseUIActivity
import com.bravavan.farmer100k.home.ui.showListHint
import com.bravavan.farmer100k.home.ui.showLoadFail
import com.bravavan.farmer100k.store.data.ShopCartRsp
import com.bravavan.farmer100k.store.dialog.ShopCartDeleteDialog
import com.bravavan.farmer100k.store.viewholder.ShopCartItemHolder
import com.bravavan.farmer100k.store.vm.ShopCartVM
import com.jude.easyrecyclerview.adapter.BaseViewHolder
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter

import common.base.annotation.BindViewModel

import kotlinx.android.synthetic.main.activity_shop_cart.*

/**
 * 购物车
 */
class ShopCartActivity : BaseUIActivity() {

    companion object {
        const val TAG = "ShopCartActivity"
        fun starter(ctx: Context) = ctx.startActivity(Intent(ctx, ShopCartActivity::class.java))
    }

    @BindViewModel
    lateinit var shopCartVM: ShopCartVM

    lateinit var adapter: RecyclerArrayAdapter<ShopCartRsp>

    // Lazy, but initListener touches it to set the confirm listener, so it is built there after
    // the activity exists to serve as its context.
    private val deleteDialog by lazy { ShopCartDeleteDialog(this) }

    override fun getTitleId() = R.string.xl_shop_cart

    override fun getContentViewId() = R.layout.activity_shop_cart

    override fun initView() {
        super.initView()
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = object : RecyclerArrayAdapter<ShopCartRsp>(this) {
            override fun OnCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> =
                ShopCartItemHolder(parent, shopCartListener)
        }
        recyclerView.setAdapterWithProgress(adapter)
        // The error layout is set before the first load so a failure can be shown.
        adapter.setError(R.layout.view_error, ShopCartErrorListener(this))
        // This layout keeps the empty text in R.id.hintTv; no icon is shown.
        showListHint("购物车还是空的", hintTextId = R.id.hintTv)
    }

    private val shopCartListener = object : ShopCartItemHolder.ShopCartListener {
        override fun updateShopCart(data: ShopCartRsp) {
            // Each change made in a row is handed to the VM with that row's ShopCartRsp.
            shopCartVM.updateShopCart(data)
        }
    }

    override fun initListener() {
        super.initListener()
        recyclerView.setRefreshListener { refreshList() }
        recyclerView.emptyView?.setOnClickListener { refreshList() }
        // The title bar's right text opens the confirm dialog; nothing is deleted until the user
        // confirms.
        setRightText("删除") { deleteDialog.show() }
        // The dialog does not close itself on confirm.
        deleteDialog.setSureDeleteListener {
            deleteDialog.dismiss()
            // The string is the loading text passed to the delete call.
            shopCartVM.deleteGood2ShopCart("删除商品中...")
        }
        allSelectBox.setOnClickListener {
            // The mark is flipped first, and the VM gets the new state: ticking an unticked box
            // passes true.
            allSelect.isSelected = !allSelect.isSelected
            shopCartVM.allSelectGood(allSelect.isSelected)
        }
        settleBtn.setOnClickListener {
            // A null from placeOrder means there is nothing to check out, so nothing opens;
            // otherwise the order goes to SureOrderActivity with 1.
            shopCartVM.placeOrder()?.let { SureOrderActivity.starter(this, it, 1) }
        }
    }

    override fun initData() {
        super.initData()
        refreshList()
    }

    fun refreshList() {
        recyclerView.setRefreshing(true)
        shopCartVM.getShopCartList()
    }

    override fun dataObserver() {
        super.dataObserver()
        quickObserve(shopCartVM.shopCartListData) {
            onSuccess(ShopCartListLoaded(this@ShopCartActivity))
            onFailure(ShopCartLoadFailed(this@ShopCartActivity))
            onException(ShopCartLoadError(this@ShopCartActivity))
            onComplete(ShopCartRefreshDone(this@ShopCartActivity))
        }
        // Delete results have no completion handler, unlike the list load above.
        quickObserve(shopCartVM.deleteShopGoodData) {
            onSuccess(ShopCartDeleteSuccess(this@ShopCartActivity))
            onFailure(ShopCartDeleteFailed(this@ShopCartActivity))
            onException(ShopCartDeleteError(this@ShopCartActivity))
        }
        // The select-all mark follows the items, e.g. after one is unticked or the list reloads.
        shopCartVM.shopCartListData.observe(this) { list ->
            allSelect.isSelected = !list.isNullOrEmpty() && list.all { it.isSelect }
        }
        // The price text follows every shopPrice value the VM posts.
        shopCartVM.shopPrice.observe(this) {
            // The VM's value is formatted with the xl_yuan format string.
            totalPrice.text = String.format(getString(R.string.xl_yuan), it)
        }
    }

    // The cart has a single page, so a failure only replaces the list when nothing is shown.
    fun loadFail(msg: String? = null) = showLoadFail(adapter.count, msg, R.id.hintTv)
}
