/*
 * Shows the user's bank card and lets them add, change or delete it. initData asks the view model
 * for certification status and card info, and dataObserver turns the card result into either the
 * add box or the card panel. A successful delete triggers a fresh card load. Tapping the card
 * panel opens a dialog whose change or delete choice goes to AddBankCardActivity or the view
 * model. A returning result with request code 100 and RESULT_OK also reloads the card.
 */
package com.bravavan.farmer100k.me.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.BaseUIActivity
import com.bravavan.farmer100k.me.data.UserBankCardInfoRsp
import com.bravavan.farmer100k.me.dialog.HandleBankCardDialog
import com.bravavan.farmer100k.me.vm.BankCardVM
import common.base.annotation.BindViewModel
import common.base.ext.gone
import common.base.ext.visible
import common.base.util.toast

class BankCardActivity : BaseUIActivity() {
    companion object {
        const val TAG = "BankCardActivity"
        fun starter(ctx: Context) {
            val intent = Intent(ctx, BankCardActivity::class.java)
            ctx.startActivity(intent)
        }
    }

    @BindViewModel
    lateinit var bankCardVM: BankCardVM

    /**
     * Built on first access, which happens in initListener when the dialog listener is attached,
     * not when the dialog is first shown.
     */
    private val handleBankCardDialog: HandleBankCardDialog by lazy {
        HandleBankCardDialog(this)
    }

    override fun getTitleId(): Int {
        return R.string.xl_bank_card
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_bank_card
    }

    override fun initView() {
        super.initView()
    }

    override fun initListener() {
        super.initListener()
        findViewById<LinearLayout>(R.id.addBankCardBox).setOnClickListener {
            // Reads the certification flag as it stands now; isCertification() in initData
            // refreshes it, so a tap before that finishes is decided by the older value.
            if (bankCardVM.userCertification.value) {
                AddBankCardActivity.starterForResult(this)
            } else {
                toast(this, "请您先实名认证")
                CertificationActivity.starter(this)
            }
        }
        findViewById<LinearLayout>(R.id.bankCardInfo).setOnClickListener {
            handleBankCardDialog.show()
        }
        handleBankCardDialog.setHandleBankListener { type ->
            when (type) {
                // Change opens the add screen with the current card data for editing, and delete
                // removes the card; any other type is ignored.
                HandleBankCardDialog.TYPE_CHANGE_BANK -> {
                    // Passes the current card info value so the add screen can prefill the
                    // existing card.
                    AddBankCardActivity.starterForResult(
                        this,
                        bankCardVM.userBankCardInfoData.value
                    )
                    handleBankCardDialog.dismiss()
                }
                HandleBankCardDialog.TYPE_DELETE_BANK -> {
                    // The outcome arrives through deleteBankCardInfoData, whose observer reloads
                    // the card on success.
                    bankCardVM.deleteBankCardInfo("正在删除中...")
                    handleBankCardDialog.dismiss()
                }
            }
        }
    }

    override fun initData() {
        super.initData()
        bankCardVM.isCertification()
        bankCardVM.getBankCardInfo("获取银行卡信息中...")
    }

    override fun dataObserver() {
        super.dataObserver()
        quickObserve(bankCardVM.userBankCardInfoData) {
            onSuccess {
                showBankInfo(it)
            }
            onFailure {
                toast(this@BankCardActivity, it ?: "获取银行卡信失败")
            }
            onException {
                // Only an exception whose cause is an Exception resets the screen to the empty add
                // state; any other exception leaves the view as it was.
                if (it?.cause is Exception) {
                    showBankInfo(null)
                }
            }
        }
        quickObserve(bankCardVM.deleteBankCardInfoData) {
            onSuccess {
                bankCardVM.getBankCardInfo("获取银行卡信息中...")
            }
            onFailure { toast(this@BankCardActivity, it ?: "删除银行卡失败") }
            onException { toast(this@BankCardActivity, "删除银行卡异常") }
        }
    }

    fun showBankInfo(data: UserBankCardInfoRsp?) {
        // A blank number counts as no card, so both "" and "   " show the add box and hide the
        // card panel.
        if (data == null || data.bank_no.isNullOrBlank()) {
            findViewById<LinearLayout>(R.id.addBankCardBox).visible()
            findViewById<TextView>(R.id.bankName).text = ""
            findViewById<TextView>(R.id.bankNo).text = ""
            findViewById<LinearLayout>(R.id.bankCardInfo).gone()
        } else {
            findViewById<LinearLayout>(R.id.bankCardInfo).visible()
            findViewById<TextView>(R.id.bankName).text = data.bank_name
            // bank_no is not null here, because the first branch takes every null or blank number.
            findViewById<TextView>(R.id.bankNo).text = dealBankNo(data.bank_no!!)
            findViewById<LinearLayout>(R.id.addBankCardBox).gone()
        }
    }

    // Masks the card number, keeping only the last four digits visible
    private fun dealBankNo(no: String): String {
        val builder = StringBuilder()
        // For example, "6222021234567890" has 16 characters and becomes "**** **** **** ****
        // 7890". A number of four characters or fewer, such as "1234", is shown unmasked.
        if (no.length > 4) {
            val strLast = no.substring(no.length - 4, no.length)
            builder.append("**** **** **** **** ").append(strLast)
        } else {
            builder.append(no)
        }
        return builder.toString()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads the card after a successful return, so an added or changed card appears without
        // reopening the screen.
        if (requestCode == 100
            && resultCode == Activity.RESULT_OK
        ) {
            bankCardVM.getBankCardInfo("获取银行卡信息中...")
        }
    }
}
