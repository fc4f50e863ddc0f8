/*
 * A screen for changing the payment password, guarded by an SMS code that can only be requested
 * after passing a captcha dialog. Tapping send on the code field opens the captcha dialog, and its
 * result is handed to loginVM. The tencentCode observer then requests the SMS code for the phone
 * number held by changePwdVM and starts the send button's countdown. Commit checks the three
 * fields for blank input, then passes them to changePwdVM, whose result is shown as a toast; on
 * success it also sets the pay flag and closes the screen.
 */
package com.bravavan.farmer100k.me.ui

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.account.dialog.TencentCodeDialog
import com.bravavan.farmer100k.account.vm.LoginVM
import com.bravavan.farmer100k.common.base.ui.BaseUIActivity
import com.bravavan.farmer100k.me.vm.ChangePwdVM
import com.bravavan.farmer100k.view.SendButton
import com.bravavan.farmer100k.view.SmsEditText
import common.base.annotation.BindViewModel
import common.base.util.LogUtil
import common.base.util.toast

class ChangePayPwdActivity : BaseUIActivity() {
    companion object{
        /**
         * The intent carries no extras, so the phone number used for the SMS code comes only from
         * changePwdVM.
         */
        fun starter(ctx : Context){
            val starter = Intent(ctx,ChangePayPwdActivity::class.java)
            ctx.startActivity(starter)
        }
        const val TAG = "ChangePayPwdActivity"
    }

    @BindViewModel
    lateinit var changePwdVM: ChangePwdVM

    @BindViewModel
    lateinit var loginVM : LoginVM

    override fun getTitleId(): Int = R.string.xl_change_pay_pwd

    override fun getContentViewId(): Int = R.layout.activity_change_pay_pwd

    private val tencentCodeDialog by lazy {
        TencentCodeDialog(this)
    }
    override fun initView() {
        super.initView()
        findViewById<SmsEditText>(R.id.sms_send_code_edit).sendButton.setClickState(true)
    }

    override fun initListener() {
        super.initListener()
        findViewById<TextView>(R.id.commit).setOnClickListener {
            messageChangePwd()
        }
        findViewById<SmsEditText>(R.id.sms_send_code_edit).setOnSendClickListener(object :
            SendButton.SendClickListener {
            override fun onGetVerifyPhone(): String? {
                LogUtil.e(TAG, changePwdVM.phoneNumber.value)
                return changePwdVM.phoneNumber.value
            }

            override fun onSendVerificationCode(): Boolean? {
                // The SMS code is requested only after the captcha has been passed
                tencentCodeDialog.show()
                return false
            }
        })
        // Each captcha result goes to loginVM; the SMS request itself is made in the tencentCode
        // observer in dataObserver.
        tencentCodeDialog.setJsBridgeListener {
            loginVM.getTencentCode(it)
        }
    }

    private fun messageChangePwd() {
        val newPwd = findViewById<SmsEditText>(R.id.new_pwd_edit_text).editText.text.toString()
        val surePwd = findViewById<SmsEditText>(R.id.sure_pwd_edit_text).editText.text.toString()
        val smsCode = findViewById<SmsEditText>(R.id.sms_send_code_edit).editText.text.toString()
        // The checks run in the order new, confirm, code, and the first blank field stops with its
        // own toast; the two passwords are passed on as typed.
        if (newPwd.isBlank()) {
            toast("支付密码不能为空")
            return
        }
        if (surePwd.isBlank()) {
            toast("确认密码不能为空")
            return
        }
        if (smsCode.isBlank()) {
            toast("验证码不能为空")
            return
        }
        // The first argument is the progress text shown while the request runs.
        changePwdVM.changePayPwd(
            "正在修改中...",
            newPwd,
            surePwd,
            smsCode
        )
    }

    override fun dataObserver() {
        super.dataObserver()
        loginVM.tencentCode.observe(this){
            // With a null or blank phone number, nothing is requested and no countdown starts, so
            // a passed captcha has no visible effect.
            if (!(changePwdVM.phoneNumber.value.isNullOrBlank())) {
                loginVM.getSmsCode(
                    getString(R.string.xl_getting),
                    changePwdVM.phoneNumber.value.orEmpty(),
                    4,
                    it.ticket,
                    it.randstr
                )
                // The countdown starts as soon as the request is issued, before its result arrives
                // in smsCodeData.
                findViewById<SmsEditText>(R.id.sms_send_code_edit).sendButton.setCountDownStart()
            }
        }
        quickObserve(loginVM.smsCodeData) {
            onSuccess {
                this@ChangePayPwdActivity.toast(getString(R.string.xl_get_sms_code_success))
            }
            onFailure {
                // Uses the message carried by the failure when present, otherwise the generic
                // failure string.
                val mes = it?:getString(R.string.xl_get_sms_code_fail)
                this@ChangePayPwdActivity.toast(mes)
            }
            onException {
                this@ChangePayPwdActivity.toast(getString(R.string.xl_get_sms_code_fail))
            }
        }

        quickObserve(changePwdVM.changePwd) {
            onSuccess {
                this@ChangePayPwdActivity.toast("密码修改成功")
                // The flag is set before finish so that observers of userSetPay see the pay
                // password as set.
                changePwdVM.userSetPay.value = true
                finish()
            }
            onFailure {
                this@ChangePayPwdActivity.toast(it ?: "修改密码失败")
            }
            onException {
                this@ChangePayPwdActivity.toast("修改密码异常")
            }
        }
    }
}
