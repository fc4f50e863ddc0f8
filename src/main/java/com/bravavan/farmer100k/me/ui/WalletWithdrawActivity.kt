/*
 * Drives a withdrawal screen: it shows the user's profit and bound bank card, takes an amount and
 * submits a withdrawal through MyWalletVM once a payment password is entered. Bank card data is
 * fetched on every resume and reaches showBankInfo through the observer, which either fills the
 * card labels or opens a dialog leading to adding a card. A withdrawal passes through userWithdraw
 * twice: first without a password, to validate and open the password pad, then from the pad with
 * the entered password, to submit.
 */
package com.bravavan.farmer100k.me.ui

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.BaseUIActivity
import com.bravavan.farmer100k.me.data.UserBankCardInfoRsp
import com.bravavan.farmer100k.me.dialog.AddBankCardHintDialog
import com.bravavan.farmer100k.me.vm.BankCardVM
import com.bravavan.farmer100k.me.vm.MyWalletVM
import com.lzj.pass.dialog.PayPassDialog
import com.lzj.pass.dialog.PayPassView

import common.base.annotation.BindViewModel
import common.base.util.toast

class WalletWithdrawActivity : BaseUIActivity() {
    companion object {
        const val TAG = "WalletRechargeActivity"
        fun starter(ctx: Context) {
            ctx.startActivity(Intent(ctx, WalletWithdrawActivity::class.java))
        }
    }

    @BindViewModel
    lateinit var bankCardVM: BankCardVM

    @BindViewModel
    lateinit var myWalletVM: MyWalletVM

    override fun getTitleId(): Int = R.string.xl_wallet_withdraw
    override fun getContentViewId(): Int = R.layout.activity_wallet_withdraw
    /**
     * Created once on first use and reused each time showBankInfo finds no usable card; its sure
     * action opens AddBankCardActivity for a result, while cancel closes this screen.
     */
    private val addBankCardDialog: AddBankCardHintDialog by lazy {
        AddBankCardHintDialog(this)
    }

    /**
     * Keeps the sure button's enabled state and background, and the amount held in MyWalletVM, in
     * step with the input field after every edit.
     */
    private val textChanged = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            val inputWithdraw = findViewById<EditText>(R.id.inputMoney).text
            if (inputWithdraw.isNotBlank()) {
                findViewById<TextView>(R.id.btnSure).isEnabled = true
                findViewById<TextView>(R.id.btnSure).setBackgroundResource(R.drawable.xl_register_btn_press)
                // The whole field is parsed as an Int, so typing "150" stores 150; a blank field
                // instead disables the button and stores 0.
                myWalletVM.setWithDrawMoney(findViewById<EditText>(R.id.inputMoney).text.toString().toInt())
            } else {
                findViewById<TextView>(R.id.btnSure).isEnabled = false
                findViewById<TextView>(R.id.btnSure).setBackgroundResource(R.drawable.xl_register_no_btn_shape)
                myWalletVM.setWithDrawMoney(0)
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

    }

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.userProfit).text =
                "当前收益金额为${myWalletVM.userProfit.value}元"
    }

    override fun initListener() {
        super.initListener()
        addBankCardDialog.setSureListener {
            AddBankCardActivity.starterForResult(this)
        }
        addBankCardDialog.setCancelListener {
            finish()
        }
        findViewById<EditText>(R.id.inputMoney).addTextChangedListener(textChanged)
        findViewById<TextView>(R.id.btnSure).setOnClickListener {
            userWithdraw()
        }

        findViewById<TextView>(R.id.recordText).setOnClickListener {
            WithdrawalRecordActivity.starter(this)
        }
    }

    /**
     * Called with no password from the sure button and again with the password from the pad
     * callback, so every check below runs on both passes.
     */
    private fun userWithdraw(payPasswd: String? = null) {
        val inputWithdraw = findViewById<EditText>(R.id.inputMoney).text
        if (inputWithdraw.isBlank()) {
            toast(this, "请输入要提现的金额")
            return
        }
        // The amount compared and submitted comes from myWalletVM.allMoney, not from the text
        // field; a null value counts as 0.0.
        val withdraw = myWalletVM.allMoney.value?.toDouble() ?: 0.0
        // An unparsable profit counts as 0.0, so any positive amount is then rejected
        // below.
        val profit = try {
            myWalletVM.userProfit.value.toDouble()
        } catch (e: Exception) {
            0.0
        }
        // For example, allMoney 200 against profit 150 is rejected, while equal values such as 150
        // and 150 pass.
        if (withdraw > profit) {
            toast(this, "提现的金额超出收益")
            return
        }

        val bankCard = bankCardVM.userBankCardInfoData.value
        if (bankCard == null) {
            toast(this, "银行卡信息为空")
            return
        }

        // Without a password the checks only lead to the pad; once the pad supplies one, the
        // amount, password and card id are sent together.
        payPasswd?.let {
            myWalletVM.userWithdraw(
                "正在提现中...",
                withdraw.toString(),
                payPasswd,
                bankCardVM.userBankCardInfoData.value!!.id.toString()
            )
        } ?: kotlin.run {
            inputPayPwd()
        }
    }

    private fun inputPayPwd() {
        //支付密码弹框
        val payPassDialog = PayPassDialog(this)
        // The pad lays out its digits in random order.
        payPassDialog.getPayViewPass()
            .setRandomNumber(true)//设置随机数字密码盘
            .setPayClickListener(object :
                PayPassView.OnPayClickListener {
                // The withdrawal is started again with the finished password before the pad is
                // dismissed.
                override fun onPassFinish(passContent: String) {
                    userWithdraw(payPasswd = passContent)
                    payPassDialog.dismiss()
                }

                override fun onPayClose() {
                    payPassDialog.dismiss()
                }

                override fun onPayForget() {
                    payPassDialog.dismiss()
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // Refetching on every resume means that coming back from AddBankCardActivity reloads the
        // card, so showBankInfo either fills the labels or shows the add-card dialog again.
        bankCardVM.getBankCardInfo("获取银行卡信息中...")
    }

    override fun dataObserver() {
        super.dataObserver()
        bankCardVM.userBankCardInfoData.quickObserve {
            onSuccess { showBankInfo(it) }
            onFailure { toast(this@WalletWithdrawActivity, it ?: "获取银行卡信失败") }
            // Only an exception whose cause is an Exception is treated as having no card and opens
            // the add-card dialog; any other exception is ignored.
            onException {
                if (it?.cause is Exception) {
                    showBankInfo(null)
                }
            }
        }

        myWalletVM.tipsMoney.observe(this) {
            findViewById<TextView>(R.id.tips).text = it.toString()
        }

        myWalletVM.userWithdrawData.quickObserve {
            onSuccess {
                toast(this@WalletWithdrawActivity, "提现成功")
                // After a successful withdrawal the profit is refreshed and the label rewritten
                // with the value held at that moment.
                myWalletVM.updateUserProfit()
                findViewById<TextView>(R.id.userProfit).text =
                    "当前收益金额为${myWalletVM.userProfit.value}元"
            }
            onFailure {
                toast(this@WalletWithdrawActivity, it ?: "提现失败")
            }
            onException {
                toast(this@WalletWithdrawActivity, "提现异常")
            }
        }
    }


    /**
     * A null response or a blank card number both lead to the add-card dialog; only a non-blank
     * number fills the name and masked number.
     */
    fun showBankInfo(info: UserBankCardInfoRsp?) {
        if (info == null) {
            addBankCardDialog.show()
        } else {
            if (info.bank_no.isNullOrBlank()) {
                addBankCardDialog.show()
            } else {
                findViewById<TextView>(R.id.bankName).text = info.bank_name
                findViewById<TextView>(R.id.bankNo).text = dealBankNo(info.bank_no!!)
            }
        }
    }

    /**
     * Keeps the last four digits behind a fixed mask of four star groups, so "6222021234567890"
     * becomes "**** **** **** **** 7890"; a number of four or fewer characters, such as "1234", is
     * returned unchanged.
     */
    private fun dealBankNo(no: String): String {
        val builder = StringBuilder()
        if (no.length > 4) {
            val last4 = no.substring(no.length - 4, no.length)
            builder.append("**** **** **** **** ")
            builder.append(last4)
        } else {
            builder.append(no)
        }
        return builder.toString()
    }


}
