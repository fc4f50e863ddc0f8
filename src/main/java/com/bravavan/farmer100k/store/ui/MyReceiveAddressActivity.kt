/*
 * Lists MyAddressVM's addresses in an EasyRecyclerView and lets the user add, edit or pick one.
 * The type extra (default 2) is read in initView and passed to every row holder as a flag for type
 * 1. Picking a row in that mode returns the MyAddressRsp as RESULT_OK under ADDRESS_INFO and
 * finishes. Add and edit open AddAddressActivity for a result, and a RESULT_OK reply under its
 * ADDRESS_REQUEST_CODE reloads the list. Loads show the refresh spinner, and their results go to
 * handler objects built with this activity.
 */
package com.bravavan.farmer100k.store.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.BaseUIActivity
import com.bravavan.farmer100k.home.ui.showListHint
import com.bravavan.farmer100k.home.ui.showLoadFail
import com.bravavan.farmer100k.store.data.MyAddressRsp
import com.bravavan.farmer100k.store.viewholder.MyAddressItemHolder
import com.bravavan.farmer100k.store.vm.MyAddressVM
import com.jude.easyrecyclerview.adapter.BaseViewHolder
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter

import common.base.annotation.BindViewModel

import kotlinx.android.synthetic.main.activity_my_receive_address.*

/**
 * 我的收货地址: type 1 picks an address for an order and returns it, type 2 only manages the list.
 */
class MyReceiveAddressActivity : BaseUIActivity() {

    companion object {
        const val TAG = "MyReceiveAddressActivity"
        private const val TYPE = "type"
        private const val ADDRESS_ID = "address_id"
        const val ADDRESS_INFO = "address_info"
        const val REQUEST_CODE = 100

        /**
         * Starts without a result, so no address id is sent and initView stores 0 on the VM.
         */
        fun starter(ctx: Context, type: Int) {
            ctx.startActivity(Intent(ctx, MyReceiveAddressActivity::class.java).putExtra(TYPE, type))
        }

        /**
         * The picked address comes back to act's onActivityResult under request code 100 and
         * extra "address_info"; addressId marks the current one.
         */
        fun starterForResult(act: Activity, type: Int, addressId: Int?) {
            // Callers reading the picked address must use this entry point, because only it starts
            // the screen for a result with REQUEST_CODE.
            val intent = Intent(act, MyReceiveAddressActivity::class.java)
                .putExtra(TYPE, type)
                .putExtra(ADDRESS_ID, addressId ?: 0)
            act.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    @BindViewModel
    lateinit var myAddressVM: MyAddressVM

    lateinit var adapter: RecyclerArrayAdapter<MyAddressRsp>

    private var type = 2

    override fun getTitleId() = R.string.xl_my_receive_address

    override fun getContentViewId() = R.layout.activity_my_receive_address

    override fun initView() {
        super.initView()
        // Read before the adapter exists, so every holder created later sees the final type.
        type = intent.getIntExtra(TYPE, 2)
        // Hands the caller's current address id to MyAddressVM, 0 when none was given.
        myAddressVM.addressId = intent.getIntExtra(ADDRESS_ID, 0)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = object : RecyclerArrayAdapter<MyAddressRsp>(this) {
            override fun OnCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> =
                MyAddressItemHolder(parent, addressOperationListener, type == 1)
        }
        recyclerView.setAdapterWithProgress(adapter)
        adapter.setError(R.layout.view_error, MyReceiveAddressErrorListener(this))
        showListHint("还没有收货地址", hintTextId = R.id.hintTv)
    }

    // A property initializer, so it already exists when initView's adapter creates holders, though
    // it is declared below initView.
    private val addressOperationListener = object : MyAddressItemHolder.AddressOperationListener {
        override fun editAddress(data: MyAddressRsp) {
            // Opens the editor with this row's data; a RESULT_OK reply reloads the list in
            // onActivityResult.
            AddAddressActivity.starterForResult(this@MyReceiveAddressActivity, data)
        }

        override fun selectAddress(data: MyAddressRsp) {
            // The caller gets RESULT_OK with the address under ADDRESS_INFO; finish() closes the
            // screen so the result is delivered.
            setResult(Activity.RESULT_OK, Intent().putExtra(ADDRESS_INFO, data))
            finish()
        }
    }

    override fun initListener() {
        super.initListener()
        recyclerView.setRefreshListener { refreshList() }
        recyclerView.emptyView?.setOnClickListener { refreshList() }
        // No address is passed, so the editor opens empty to add a new one.
        addAddressBtn.setOnClickListener { AddAddressActivity.starterForResult(this) }
    }

    override fun initData() {
        super.initData()
        refreshList()
    }

    private fun refreshList() {
        // Shows the spinner for loads started from code, such as initData or an editor result, as
        // well as for pulls.
        recyclerView.setRefreshing(true)
        myAddressVM.getMyAddressList()
    }

    override fun dataObserver() {
        super.dataObserver()
        quickObserve(myAddressVM.myAddressListData) {
            onSuccess(MyReceiveAddressListObserver(this@MyReceiveAddressActivity))
            onFailure(MyReceiveAddressErrorObserver(this@MyReceiveAddressActivity))
            onException(MyReceiveAddressThrowableObserver(this@MyReceiveAddressActivity))
            onComplete(MyReceiveAddressRefreshStopper(this@MyReceiveAddressActivity))
        }
    }

    // The list has a single page, so a failure only replaces it when nothing is shown.
    fun loadFail(msg: String? = null) = showLoadFail(adapter.count, msg, R.id.hintTv)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An address was added, edited or deleted.
        if (requestCode == AddAddressActivity.ADDRESS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // A cancelled editor or any other request code leaves the list as it is.
            refreshList()
        }
    }
}
