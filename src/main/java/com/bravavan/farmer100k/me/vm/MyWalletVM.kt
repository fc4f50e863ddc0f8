/*
 * Holds the wallet screens' state and starts MeRepository requests for the wallet balance,
 * recharge orders and their payment, withdrawals, paged wallet detail and bean lists, and single
 * bill details. Each request passes the base class's userId and jwt values and delivers its result
 * into a lazily created CommonLiveData, and the loading variants also take a tip text. A
 * withdrawal amount set through setWithDrawMoney feeds a mediator that derives the 1% tips and the
 * total. updateUserProfit then deducts that total from the locally stored profit.
 */
package com.bravavan.farmer100k.me.vm

import android.app.Application
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.bravavan.farmer100k.common.base.vm.BaseWorkVM
import com.bravavan.farmer100k.me.data.BeanListRsp
import com.bravavan.farmer100k.me.data.MeRepository
import com.bravavan.farmer100k.me.data.MyWalletRsp
import com.bravavan.farmer100k.me.data.RechargeOrderRsp
import com.bravavan.farmer100k.me.data.WalletDetailsRsp
import common.base.mvvm.livedata.CommonLiveData
import common.base.util.Preference
import java.math.BigDecimal

class MyWalletVM(application: Application) : BaseWorkVM<MeRepository>(application) {

    /**
     * Must be set before getBillDetails is called; while it is null, that call only shows a toast
     * and sends no request.
     */
    var billId: String? = null

    val myWalletData by lazy { CommonLiveData<MyWalletRsp>() }

    fun getMyWallet() =
        superLaunchRequest(
            myWalletData,
            { repository.getMyWallet(userId.value, jwt.value) }
        )

    val rechargeOrderData by lazy { CommonLiveData<RechargeOrderRsp>() }

    fun getRechargeOrder(tips: String, money: Int) =
        superLaunchLoading(
            rechargeOrderData,
            tips,
            { repository.getRechargeOrder(userId.value, jwt.value, money) }
        )

    /**
     * Sent unchanged as the pay type of every payRechargeOrder call, so it has to be changed
     * before paying.
     */
    var payType = 2

    val payOrderData by lazy { CommonLiveData<Any>() }

    fun payRechargeOrder(orderId: String, tip: String) =
        superLaunchLoading(
            payOrderData,
            tip,
            {
                repository.payRechargeOrder(
                    userId.value,
                    jwt.value,
                    payType,
                    orderId
                )
            }
        )

    /**
     * The profit is stored as a string in preferences under "user_profit", starting at "0", and is
     * parsed to BigDecimal before any arithmetic.
     */
    val userProfit by lazy { Preference("user_profit", "0") }

    val userWithdrawData by lazy { CommonLiveData<Any>() }


    val allMoney by lazy { MutableLiveData<BigDecimal>(0.toBigDecimal()) }
    val tipsMoney by lazy { MediatorLiveData<BigDecimal>() }
    val withDrawMoney by lazy { MediatorLiveData<BigDecimal>() }

    /**
     * The callback runs only while tipsMoney has an active observer, and allMoney is written only
     * here. Example: setWithDrawMoney(200) gives tips of 2.00 and allMoney of 202.00.
     */
    init {
        // Tips are 1% of the withdrawal amount; the total is the amount plus the tips
        tipsMoney.addSource(withDrawMoney) { money ->
            tipsMoney.value = try {
                money?.multiply(BigDecimal("0.01")) ?: BigDecimal("0.0")
            } catch (e: Exception) {
                BigDecimal("0.0")
            }
            allMoney.value = tipsMoney.value?.add(money)
        }
    }

    fun updateUserProfit() {
        try {
            // Example: a stored "500" minus an allMoney of 202.00 is saved as "298.00". A
            // non-numeric stored value or a null allMoney throws, the exception is printed, and
            // the profit stays unchanged.
            val number = BigDecimal(userProfit.value).subtract(allMoney.value)
            userProfit.value = number.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setWithDrawMoney(money: Int) {
        withDrawMoney.value = money.toBigDecimal()
    }

    fun userWithdraw(tips: String, amount: String, pay_passwd: String, bank_id: String) =
        superLaunchLoading(
            userWithdrawData,
            tips,
            {
                repository.userWithdraw(
                    userId.value,
                    jwt.value,
                    amount,
                    pay_passwd,
                    bank_id
                )
            }
        )

    val walletDetailsListData by lazy { CommonLiveData<WalletDetailsRsp>() }

    /**
     * One counter is shared by the wallet detail and bean lists. Each refresh resets it to 1, and
     * each load-more pre-increments it, so the first load-more requests page 2.
     */
    var currentPageNum: Int = 1

    private fun getWalletDetailsList(currentPage: Int) =
        superLaunchRequest(
            walletDetailsListData,
            { repository.getWalletDetailsList(userId.value, jwt.value, currentPage) }
        )

    fun refreshWalletDetailsList() {

        currentPageNum = 1

        getWalletDetailsList(1)
    }

    fun loadMoreWalletDetailsList() {
        getWalletDetailsList(++currentPageNum)
    }

    val billDetailsData by lazy { CommonLiveData<WalletDetailsRsp.Details>() }

    fun getBillDetails(tips: String) {
        billId?.let {
            superLaunchLoading(
                billDetailsData,
                tips,
                { repository.getBillDetails(userId.value, jwt.value, it) }
            )
        } ?: run {
            showToast("交易信息获取异常")
        }
    }

    val beanListData by lazy { CommonLiveData<BeanListRsp>() }

    /**
     * Sent as the bean type with every bean list page request.
     */
    var beanType = 1

    private fun getBeanList(currentPage: Int) =
        superLaunchRequest(
            beanListData,
            { repository.getBeanList(userId.value, jwt.value, beanType, currentPage) }
        )

    fun refreshBeanList() {

        currentPageNum = 1

       getBeanList(1)
    }

    fun loadMoreBeanList() =  getBeanList(++currentPageNum)


}
