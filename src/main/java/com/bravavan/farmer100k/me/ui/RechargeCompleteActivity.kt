/*
 * Shows the recharge-complete screen with the order price that starter passed in. It offers two
 * exits: to the wallet details screen, or handing WalletRechargeActivity's name to
 * ActivityManager.finishOtherActivity.
 */
package com.bravavan.farmer100k.me.ui

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.BaseUIActivity
import common.base.common.ActivityManager

class RechargeCompleteActivity : BaseUIActivity() {

    override fun getTitleId() = R.string.xl_pay_complete
    override fun getContentViewId() = R.layout.activity_recharge_complete

    override fun initView() {
        super.initView()
        isShowTopBarShadow(false)
        // The price stays a string and is inserted into the xl_yuan format; for example, "12.50"
        // fills the format's placeholder.
        findViewById<TextView>(R.id.orderPrice).text = String.format(getString(R.string.xl_yuan), intent.getStringExtra(ORDER_PRICE))
    }

    override fun initListener() {
        super.initListener()
        findViewById<TextView>(R.id.lookOrderList).setOnClickListener {
            // Opens wallet details on top of this screen; this activity is not finished here.
            WalletDetailsActivity.starter(this)
        }
        findViewById<TextView>(R.id.backStoreList).setOnClickListener {
            // Passes the simple class name, not the class, so the match in ActivityManager depends
            // on that name; this screen does not call finish itself.
            ActivityManager.finishOtherActivity(WalletRechargeActivity::class.java.simpleName)
        }
    }

    companion object{
        /**
         * Private key, so the price extra is set only through starter.
         */
        private const val ORDER_PRICE = "orderPrice"
        const val TAG = "RechargeCompleteActivity"
        /**
         * Puts the price string under ORDER_PRICE and starts the activity from the given context.
         */
        fun starter(ctx: Context, orderPrice :String){
            val intent = Intent(ctx,RechargeCompleteActivity::class.java)
            intent.putExtra(ORDER_PRICE,orderPrice)
            ctx.startActivity(intent)
        }
    }
}
