/*
 * Lets the user change the login password in one of two ways: by entering the old password, or by
 * entering a code sent by SMS. Each commit button checks its fields for blanks and then calls
 * changeLoginPwdVM.changeLoginPwd, passing a mode number. For the SMS route, pressing send opens a
 * verification dialog. The dialog's result goes to loginVM, whose tencentCode observer requests
 * the SMS and starts the button countdown. Observers on smsCodeData and changePwd show the
 * outcome, and a successful change closes the screen.
 */
package com.bravavan.farmer100k.me.ui

import android.content.Context
import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.account.dialog.TencentCodeDialog
import com.bravavan.farmer100k.account.vm.LoginVM
import com.bravavan.farmer100k.common.base.ui.BaseUIActivity
import com.bravavan.farmer100k.me.vm.ChangeLoginPwdVM
import com.bravavan.farmer100k.view.SendButton
import com.bravavan.farmer100k.view.SmsEditText
import common.base.annotation.BindViewModel
import common.base.ext.gone
import common.base.ext.visible
import common.base.util.LogUtil
import common.base.util.toast

class ChangeLoginPwdActivity : BaseUIActivity() {

    companion object {
        const val TAG = "ChangeLoginPwdActivity"
        fun starter(ctx: Context) {
            ctx.startActivity(Intent(ctx, ChangeLoginPwdActivity::class.java))
        }
    }

    override fun getTitleId() = R.string.xl_change_login_pwd

    override fun getContentViewId() = R.layout.activity_change_login_pwd

    @BindViewModel
    lateinit var changeLoginPwdVM: ChangeLoginPwdVM

    @BindViewModel
    lateinit var loginVM: LoginVM

    /**
     * Created on first use and then reused, so the listener attached in initListener belongs to
     * the same dialog that is shown on each send press; that attachment is also what first creates
     * it.
     */
    private val tencentCodeDialog by lazy {
        TencentCodeDialog(this)
    }

    override fun initView() {
        super.initView()
        findViewById<SmsEditText>(R.id.sms_send_code_edit).sendButton.setClickState(true)
    }

    override fun initListener() {
        super.initListener()
        // The two links switch between the old-password and SMS forms by hiding one box and
        // showing the other; each box's field contents are kept.
        findViewById<TextView>(R.id.forMessagePwd).setOnClickListener {
            findViewById<LinearLayout>(R.id.oldPwdBox).gone()
            findViewById<LinearLayout>(R.id.messagePwdBox).visible()
        }

        findViewById<TextView>(R.id.forOldPwd).setOnClickListener {
            findViewById<LinearLayout>(R.id.messagePwdBox).gone()
            findViewById<LinearLayout>(R.id.oldPwdBox).visible()
        }

        findViewById<TextView>(R.id.oldPwdCommit).setOnClickListener {
            oldPwdChangePwd()
        }

        findViewById<TextView>(R.id.messageCommit).setOnClickListener {
            messageChangePwd()
        }

        findViewById<SmsEditText>(R.id.sms_send_code_edit).setOnSendClickListener(object : SendButton.SendClickListener {
            override fun onGetVerifyPhone(): String {
                LogUtil.e(TAG, changeLoginPwdVM.phoneNumber.value)
                return changeLoginPwdVM.phoneNumber.value
            }

            // Only shows the verification dialog and returns false; the SMS request and countdown
            // are started later in the tencentCode observer.
            override fun onSendVerificationCode(): Boolean {
                tencentCodeDialog.show()
                return false
            }
        })

        // Forwards the dialog's bridge result to loginVM, which is expected to publish it through
        // tencentCode.
        tencentCodeDialog.setJsBridgeListener {
            loginVM.getTencentCode(it)
        }
    }

    private fun oldPwdChangePwd() {
        val oldPwd = findViewById<SmsEditText>(R.id.old_pwd_edit_text).editText.text.toString()
        val newPwd = findViewById<SmsEditText>(R.id.new_pwd_edit_text).editText.text.toString()
        val surePwd = findViewById<SmsEditText>(R.id.sure_pwd_edit_text).editText.text.toString()
        // Only blankness is checked; the first blank field, in the order old, new, confirm, shows
        // its toast and returns before any request is made.
        if (oldPwd.isBlank()) return toast(this, "旧密码不能为空")
        if (newPwd.isBlank()) return toast(this, "新密码不能为空")
        if (surePwd.isBlank()) return toast(this, "确认密码不能为空")
        // Mode 1 sends the old password and a null SMS code; messageChangePwd uses mode 2 with
        // these two swapped.
        changeLoginPwdVM.changeLoginPwd("正在修改中...", 1, newPwd, surePwd, oldPwd, null)
    }

    private fun messageChangePwd() {
        val newPwd = findViewById<SmsEditText>(R.id.message_new_pwd_edit_text).editText.text.toString()
        val surePwd = findViewById<SmsEditText>(R.id.message_sure_pwd_edit_text).editText.text.toString()
        // The code comes from the same SmsEditText whose send button drives the verification flow.
        val smsCode = findViewById<SmsEditText>(R.id.sms_send_code_edit).editText.text.toString()
        if (newPwd.isBlank()) return toast(this, "新密码不能为空")
        if (surePwd.isBlank()) return toast(this, "确认密码不能为空")
        if (smsCode.isBlank()) return toast(this, "验证码不能为空")
        changeLoginPwdVM.changeLoginPwd("正在修改中...", 2, newPwd, surePwd, null, smsCode)
    }

    override fun dataObserver() {
        super.dataObserver()
        // If the phone number is blank, the SMS request is skipped and the countdown is not
        // started, so the send button stays as it was.
        loginVM.tencentCode.observe(this) {
            if (changeLoginPwdVM.phoneNumber.value.isNotBlank()) {
                val tip = getString(R.string.xl_getting)
                // Passes type 3 with the ticket and randstr taken from the verification result.
                loginVM.getSmsCode(tip, changeLoginPwdVM.phoneNumber.value, 3, it.ticket, it.randstr)
                findViewById<SmsEditText>(R.id.sms_send_code_edit).sendButton.setCountDownStart()
            }

        }

        loginVM.smsCodeData.quickObserve {
            onSuccess {
                toast(this@ChangeLoginPwdActivity, getString(R.string.xl_get_sms_code_success))
            }
            onFailure {
                // A failure message from the server is shown when present; otherwise the generic
                // failure string is shown.
                toast(this@ChangeLoginPwdActivity, it ?: getString(R.string.xl_get_sms_code_fail))
            }
            onException {
                toast(this@ChangeLoginPwdActivity, getString(R.string.xl_get_sms_code_fail))
            }
        }

        changeLoginPwdVM.changePwd.quickObserve {
            // Only success closes the activity; on failure or exception the form stays filled, so
            // the user can retry.
            onSuccess {
                toast(this@ChangeLoginPwdActivity, "密码修改成功")
                finish()
            }
            onFailure {
                toast(this@ChangeLoginPwdActivity, it ?: "修改密码失败")
            }
            onException {
                toast(this@ChangeLoginPwdActivity, "修改密码异常")
            }
        }
    }
}
