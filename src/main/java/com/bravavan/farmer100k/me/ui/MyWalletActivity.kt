/*
 * Shows the user's wallet. initView asks MyWalletVM to fetch the wallet, and dataObserver watches
 * myWalletData. On success it writes amount, silver_point and gold_point into three TextViews; on
 * failure or exception it shows a toast. Click listeners on six layout rows open the recharge,
 * withdraw, details, bean list and reward screens, and the two bean rows pass a type code to
 * BeanListActivity. The fetched values reach the screen only through the observer, and both steps
 * use the same bound view model.
 */
package com.bravavan.farmer100k.me.ui

import android.content.Context
import android.content.Intent
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.BaseUIActivity
import com.bravavan.farmer100k.me.data.MyWalletRsp
import com.bravavan.farmer100k.me.vm.MyWalletVM
import common.base.annotation.BindViewModel
import common.base.util.toast

/**
 * 功能描述：我的钱包
 */
class MyWalletActivity : BaseUIActivity() {
    companion object {
        const val TAG = "MyWalletActivity"

        fun starter(ctx: Context){
            val intent = Intent(ctx, MyWalletActivity::class.java)
            ctx.startActivity(intent)
        }
    }

    override fun getTitleId(): Int = R.string.xl_my_wallet

    override fun getContentViewId(): Int = R.layout.activity_my_wallet

    /**
     * It has no initializer here, and initView and dataObserver both read it. Reading it before it
     * is assigned throws UninitializedPropertyAccessException.
     */
    @BindViewModel
    lateinit var myWalletVM: MyWalletVM

    override fun initView() {
        super.initView()
        // This only starts the request. The values show up when myWalletData delivers a result to
        // the observer registered in dataObserver.
        myWalletVM.getMyWallet()
    }

    override fun initListener() {
        super.initListener()

        findViewById<RelativeLayout>(R.id.walletRecharge).setOnClickListener {
            WalletRechargeActivity.starter(this)
        }

        findViewById<RelativeLayout>(R.id.withdrawBox).setOnClickListener {
            WalletWithdrawActivity.starter(this)
        }

        findViewById<LinearLayout>(R.id.walletDetails).setOnClickListener {
            WalletDetailsActivity.starter(this)
        }

        // 2：银豆，1：金豆
        findViewById<LinearLayout>(R.id.silverBean).setOnClickListener {
            BeanListActivity.starter(this, 2)
        }
        findViewById<LinearLayout>(R.id.goldBean).setOnClickListener {
            BeanListActivity.starter(this, 1)
        }

        findViewById<RelativeLayout>(R.id.weekReward).setOnClickListener {
            WalletRewardActivity.starter(this)
        }
    }

    override fun dataObserver() {
        super.dataObserver()
        quickObserve(myWalletVM.myWalletData) {
            onSuccess {
                // A success with a null body leaves the earlier texts as they were and shows no
                // message.
                if (it != null) {
                    showWalletInfo(it)
                }
            }

            onFailure {
                // If the failure carries no message, a fixed fallback text is shown.
                toast(it ?: "获取钱包信息失败")
            }

            onException {
                toast("获取钱包信息异常")
            }
        }
    }

    private fun showWalletInfo(rsp: MyWalletRsp) {
        findViewById<TextView>(R.id.walletBalance).text = rsp.amount

        findViewById<TextView>(R.id.walletSilverBean).text = rsp.silver_point

        findViewById<TextView>(R.id.walletGoldBean).text = rsp.gold_point
    }
}
