package com.bravavan.farmer100k.home.ui

import android.widget.ImageView
import android.widget.TextView

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.BaseActivity
import com.jude.easyrecyclerview.EasyRecyclerView

import common.base.ext.gone
import common.base.ext.visible

/**
 * Shows the empty view of a list screen's R.id.recyclerView with a hint (in its TextView
 * hintTextId), and the icon hintRes (none when null), as BonusListFragment does.
 */
internal fun BaseActivity.showListHint(hint: String, hintRes: Int? = null, hintTextId: Int = R.id.hintText) {
    val recyclerView = findViewById<EasyRecyclerView>(R.id.recyclerView)
    recyclerView.emptyView.findViewById<TextView>(hintTextId).text = hint
    val hintImg = recyclerView.emptyView.findViewById<ImageView>(R.id.hintImg)
    hintRes?.let {
        hintImg.visible()
        hintImg.setBackgroundResource(it)
    } ?: hintImg.gone()
    recyclerView.showEmpty()
}

/**
 * A list's failed load: with no rows loaded (count 0) the error takes the list's place, a
 * null msg (exception) as the network error, a server message as the server error. The toast
 * shows either way.
 */
internal fun BaseActivity.showLoadFail(count: Int, msg: String?, hintTextId: Int = R.id.hintText) {
    if (count == 0) {
        msg?.let {
            showListHint(it, R.drawable.server_error_icon, hintTextId)
        } ?: showListHint(getString(R.string.xl_network_happen_error), R.drawable.network_error_icon, hintTextId)
    }
    showToast(msg ?: getString(R.string.xl_load_data_fail))
}
