/*
 * Shows the payment-complete screen after a successful payment. The paid amount and the order type
 * arrive as intent extras set by starter. Two buttons send the user onward, and the order type
 * decides the first: 1 opens the store order list, while any other value starts the main screen
 * and sets MeVM.entryFarmsList to 1. The second button calls ActivityManager.finishOtherActivity
 * with MainActivity's simple class name.
 */
package com.bravavan.farmer100k.store.ui

import android.content.Context
import android.content.Intent
import android.widget.TextView

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.BaseUIActivity
import com.bravavan.farmer100k.home.ui.MainActivity
import com.bravavan.farmer100k.me.ui.StoreOrderActivity
import com.bravavan.farmer100k.me.vm.MeVM

import common.base.common.ActivityManager

/**
 *@describe：支付完成界面
 */
class PayCompleteActivity : BaseUIActivity() {
    override fun getTitleId(): Int = R.string.xl_pay_complete

    override fun getContentViewId(): Int = R.layout.activity_pay_complete

    companion object {
        private const val ORDER_PRICE = "orderPrice"

        private const val ORDER_TYPE = "orderType"

        const val TAG = "PayCompleteActivity"

        fun starter(ctx: Context, orderPrice: String, orderType: Int) {
            Intent(ctx, PayCompleteActivity::class.java).also {
                it.putExtra(ORDER_PRICE, orderPrice)
                it.putExtra(ORDER_TYPE, orderType)
                ctx.startActivity(it)
            }
        }
    }

    /**
     * Stays 1 until initView reads the extra, and also stays 1 when the extra is absent.
     */
    var orderType: Int = 1

    override fun initView() {
        super.initView()
        isShowTopBarShadow(false)
        findViewById<TextView>(R.id.orderPrice).text =
                String.format(getString(R.string.xl_yuan), intent.getStringExtra(ORDER_PRICE))
        orderType = intent.getIntExtra(ORDER_TYPE, 1)
    }

    override fun initListener() {
        super.initListener()
        findViewById<TextView>(R.id.lookOrderList).setOnClickListener {
            if (orderType == 1) {
                StoreOrderActivity.starter(this)
            } else {
                MainActivity.starter(this)
                MeVM.entryFarmsList.value = 1
            }
        }
        findViewById<TextView>(R.id.backStoreList).setOnClickListener {
            ActivityManager.finishOtherActivity(MainActivity::class.java.simpleName)
        }
    }
}
