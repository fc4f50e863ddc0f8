/*
 * Binds one address record into a list row: name, phone, full address and checked state are copied
 * from the record on every bind, and taps go to an optional AddressOperationListener. The
 * isDisplaySelect flag is fixed when the holder is built and decides whether the row is a
 * selection target; the edit icon reports an edit in both modes.
 */
package com.bravavan.farmer100k.store.viewholder

import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.store.data.MyAddressRsp
import com.jude.easyrecyclerview.adapter.BaseViewHolder

import common.base.ext.gone
import common.base.ext.visible

class MyAddressItemHolder(private val parent: ViewGroup, var addressOperationListener: AddressOperationListener? = null, private val isDisplaySelect: Boolean = false) :
    BaseViewHolder<MyAddressRsp>(
        parent, R.layout.item_my_address
    ) {

    private val addressBox: LinearLayout = getView(R.id.addressBox)
    private val isSelect: CheckBox = getView(R.id.isSelect)
    private val userName: TextView = getView(R.id.userName)
    private val userPhone: TextView = getView(R.id.userPhone)
    private val userAddress: TextView = getView(R.id.userAddress)
    private val addressEdit: ImageView = getView(R.id.addressEdit)

    override fun setData(data: MyAddressRsp) {
        super.setData(data)
        userName.text = data.name
        userPhone.text = data.mobile
        userAddress.text = data.all_address
        // The checked state is read from data.isSelect on each bind, and this holder never writes
        // it back to the record.
        isSelect.isChecked = data.isSelect

        if (isDisplaySelect) {
            isSelect.visible()
            // The lambda captures this bind's data, so rebinding a recycled holder replaces the
            // handler with one for the new record.
            addressBox.setOnClickListener {
                addressOperationListener?.selectAddress(data)
            }
        } else {
            isSelect.gone()
            // With selection off, the checkbox is passed to gone() and row taps report nothing.
            addressBox.setOnClickListener(null)
        }

        addressEdit.setOnClickListener {
            addressOperationListener?.editAddress(data)
        }
    }

    interface AddressOperationListener {

        fun editAddress(data: MyAddressRsp)

        fun selectAddress(data: MyAddressRsp)
    }
}
