/*
 * Lets the user add a bank card, or edit one passed in by the caller, and returns RESULT_OK once
 * BankCardVM reports success. Whether the screen edits or adds is decided once in initView by
 * whether the intent carries a UserBankCardInfoRsp, which is stored in userBankCardInfoData.
 * saveBankCard later reads that same value to choose between updating and adding. The holder name
 * is not typed on this screen but read from the view model's userRealName. Each save path has its
 * own LiveData, observed in dataObserver, which shows the outcome in a toast and closes the screen
 * on success.
 */
package com.bravavan.farmer100k.me.ui

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.BaseUIActivity
import com.bravavan.farmer100k.me.data.UserBankCardInfoRsp
import com.bravavan.farmer100k.me.vm.BankCardVM
import common.base.annotation.BindViewModel
import common.base.util.toast

/**
 * 功能描述：添加银行卡
 */
class AddBankCardActivity : BaseUIActivity() {

    companion object {
        const val TAG = "AddBankCardActivity"
        const val BANK_INFO = "bank_info"
        /**
         * Starts with request code 100, so the caller gets the RESULT_OK from a successful save in
         * onActivityResult under that code. Passing info opens the screen in edit mode.
         */
        fun starterForResult(
            ctx: Activity,
            info:UserBankCardInfoRsp?=null
        ) {
            val intent = Intent(
                ctx,
                AddBankCardActivity::class.java
            )
            if (info!=null){
                intent.putExtra(BANK_INFO,info)
            }
            ctx.startActivityForResult(intent,100)
        }
    }

    @BindViewModel
    lateinit var bankCardVM: BankCardVM

    override fun getTitleId(): Int = R.string.xl_add_bank_card

    override fun getContentViewId(): Int = R.layout.activity_add_bank_card

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.realName).text = bankCardVM.userRealName.value
        // A missing extra, or any exception while reading it, leaves null here, and that puts the
        // screen in add mode.
        bankCardVM.userBankCardInfoData.value = try {
            intent.getParcelableExtra<UserBankCardInfoRsp>(BANK_INFO)
        } catch (e:Exception){
            null
        }
        // In edit mode the card number and branch fields are filled in from the passed card and
        // the title changes.
        bankCardVM.userBankCardInfoData.value?.let {
            findViewById<EditText>(R.id.bankCardID).setText(it.bank_no)
            findViewById<EditText>(R.id.bankCardName).setText(it.bank_sub_branch)
            setUITitle("修改银行卡")
        }
    }

    override fun initListener() {
        super.initListener()
        findViewById<TextView>(R.id.saveBtn).setOnClickListener {
            saveBankCard()
        }
    }

    private fun saveBankCard() {
        val realName = bankCardVM.userRealName.value
        val bankCardId = findViewById<EditText>(R.id.bankCardID).text.toString()
        val bankCardName = findViewById<EditText>(R.id.bankCardName).text.toString()
        // The checks run in the order holder, card number, branch. The first blank value, where
        // whitespace alone counts as blank, shows its toast and stops the save.
        if (realName.isNullOrBlank()){
            toast("持卡人不能为空")
            return
        }
        if (bankCardId.isBlank()){
            toast("卡号不能为空")
            return
        }
        if (bankCardName.isBlank()){
            toast("所属支行不能为空")
            return
        }
        // Uses the same value that initView set, so a card passed in is updated and otherwise a
        // new one is added.
        if (bankCardVM.userBankCardInfoData.value!=null){
            bankCardVM.updateBankCardInfo("正在修改银行卡中...",bankCardId, bankCardName)
        }else{
            bankCardVM.addBankCard("正在添加银行卡中...",bankCardId, bankCardName)
        }
    }

    override fun dataObserver() {
        super.dataObserver()
        quickObserve(bankCardVM.addBankCardData){
            onSuccess {
                toast("添加银行卡成功")
                // Both success paths set RESULT_OK before finishing so the calling activity can
                // refresh.
                setResult(Activity.RESULT_OK)
                finish()
            }
            onFailure {
                toast(it?:"添加银行卡失败")
            }
            onException {
                toast("添加银行卡异常")
            }
        }
        quickObserve(bankCardVM.updateBankCardInfoData){
            onSuccess {
                toast("修改行卡成功")
                setResult(Activity.RESULT_OK)
                finish()
            }
            onFailure {
                toast(it?:"修改银行卡失败")
            }
            onException {
                toast("修改银行卡异常")
            }
        }
    }
}
