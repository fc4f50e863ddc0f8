/*
 * Runs the login screen, where the user enters a phone number and then either a password or an SMS
 * code. Sending a code and pressing login both first open tencentCodeDialog. The dialog's result
 * goes to loginVM, and the tencentCode observer then uses tecentCodeType to decide whether to
 * request an SMS code or to log in. One TextWatcher on all three inputs keeps the login and send
 * buttons enabled only when the needed fields are filled. A successful login closes every tracked
 * activity and opens MainActivity.
 */
package com.bravavan.farmer100k.account.ui

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.account.data.RegisterRsp
import com.bravavan.farmer100k.account.dialog.TencentCodeDialog
import com.bravavan.farmer100k.account.vm.LoginVM
import com.bravavan.farmer100k.common.base.ui.BaseUIActivity
import com.bravavan.farmer100k.home.ui.MainActivity
import com.bravavan.farmer100k.view.SendButton
import common.base.annotation.BindViewModel
import common.base.common.ActivityManager
import common.base.ext.gone
import common.base.ext.visible
import common.base.util.LogUtil
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseUIActivity() {

    companion object {

        const val TAG = "LoginActivity"

        fun starter(ctx: Context) {
            ctx.startActivity(Intent(ctx, LoginActivity::class.java))
        }
    }

    @BindViewModel
    lateinit var loginVM: LoginVM

    override fun getTitleId(): Int {
        return R.string.xl_empty
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_login
    }

    override fun initView() {
        super.initView()
        isShowTopBarShadow(false)
    }

    override fun initListener() {
        super.initListener()
        findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            finish()
        }

        // 点击发送短信验证码
        sms_send_code_edit.setOnSendClickListener(object :
            SendButton.SendClickListener {
            // Only records that this verification is for an SMS request and opens the dialog; the
            // request and countdown happen later in the tencentCode observer, once verification
            // returns.
            override fun onSendVerificationCode(): Boolean? {
                tecentCodeType = 2
                tencentCodeDialog.show()
                return false
            }

            override fun onGetVerifyPhone(): String? {
                LogUtil.e(TAG, phone_edit_text.editText.text.toString())
                return phone_edit_text.editText.text.toString()
            }

        })

        // Any edit in any of the three fields rechecks both buttons, so their states never lag
        // behind the input.
        phone_edit_text.setTextChanged(textChanged)
        sms_send_code_edit.setTextChanged(textChanged)
        pwd_edit_text.setTextChanged(textChanged)
        btnLogin.setOnClickListener {
            // Type 1 makes the tencentCode observer call login instead of requesting an SMS code.
            tecentCodeType = 1
            tencentCodeDialog.show()
        }

        registerNow.setOnClickListener {
            RegisterActivity.starter(this)
        }

        // 腾讯验证码验证回调
        tencentCodeDialog.setJsBridgeListener {
            // Hands the verification result to the view model; its tencentCode LiveData then fires
            // the observer in dataObserver.
            loginVM.getTencentCode(it)
        }

        loginType.setOnClickListener {
            // The label always names the other mode, the one a tap switches to. So the text
            // xl_pwd_login means SMS-code mode is active. The hidden field is cleared so that
            // login never sends a stale value from it.
            if (loginType.text == getString(R.string.xl_code_login)) {
                //切换为短信验证码登录
                loginType.text = getString(R.string.xl_pwd_login)
                sms_send_code_edit.visible()
                pwd_edit_text.gone()
                pwd_edit_text.editText.setText(null)
            } else {
                //切换为密码登录
                loginType.text = getString(R.string.xl_code_login)
                sms_send_code_edit.gone()
                pwd_edit_text.visible()
                sms_send_code_edit.editText.setText(null)
            }
        }
    }

    private val textChanged = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            checkInput()
            checkSendCode()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    private fun checkSendCode() {
        // Sending is allowed whenever the phone is non-blank, in either mode.
        sms_send_code_edit.sendButton.setClickState(!phone_edit_text.editText.text.isBlank())
    }

    private fun checkInput() {
        // The label xl_pwd_login means SMS mode, so the code field is required. Otherwise the
        // password field is required.
        if (loginType.text == getString(R.string.xl_pwd_login)) {
            if (!phone_edit_text.editText.text.isBlank() && !sms_send_code_edit.editText.text.isBlank()) {
                btnLogin.isEnabled = true
                btnLogin.setBackgroundResource(R.drawable.xl_register_btn_press)
            } else {
                btnLogin.isEnabled = false
                btnLogin.setBackgroundResource(R.drawable.xl_register_no_btn_shape)
            }
        } else {
            if (!phone_edit_text.editText.text.isBlank() && !pwd_edit_text.editText.text.isBlank()) {
                btnLogin.isEnabled = true
                btnLogin.setBackgroundResource(R.drawable.xl_register_btn_press)
            } else {
                btnLogin.isEnabled = false
                btnLogin.setBackgroundResource(R.drawable.xl_register_no_btn_shape)
            }
        }
    }

    override fun dataObserver() {
        super.dataObserver()
        loginVM.tencentCode.observe(this) {
            // Type 2 means the verification was for an SMS request, so the ticket and randstr are
            // forwarded with the phone number. The countdown starts as soon as the request is
            // issued, before its result arrives.
            if (tecentCodeType == 2) {
                loginVM.getSmsCode(
                    getString(R.string.xl_getting),
                    phone_edit_text.editText.text.toString(), 2, it.ticket, it.randstr
                )
                sms_send_code_edit.sendButton.setCountDownStart()
            } else {
                // 登录
                login(it.ticket, it.randstr)
            }

        }
        quickObserve(loginVM.smsCodeData) {
            onSuccess {
                showToast(getString(R.string.xl_get_sms_code_success))
            }
            onFailure {
                // A failure message from the response is shown when present, otherwise the generic
                // text.
                showToast(it ?: getString(R.string.xl_get_sms_code_fail))
            }
            onException {
                showToast(getString(R.string.xl_get_sms_code_fail))
            }
        }
        quickObserve(loginVM.loginData) {
            onSuccess {
                loginSuccess(it)
            }
            onFailure {
                showToast(it ?: getString(R.string.xl_login_fail))
            }
            onException {
                showToast(getString(R.string.xl_login_fail))
            }
        }
    }

    private fun loginSuccess(rsp: RegisterRsp?) {
        loginVM.loginSuccess(rsp)
        showToast(getString(R.string.xl_login_success))
        // All tracked activities are finished before MainActivity starts, so the login screens
        // don't stay on the back stack.
        ActivityManager.finishAll()
        MainActivity.starter(this)
    }

    private val tencentCodeDialog: TencentCodeDialog by lazy {
        TencentCodeDialog(this)
    }
    // 1 means verification leads to login and 2 means it leads to an SMS request. It must be set
    // before the dialog is shown, because the observer reads it when the result arrives.
    private var tecentCodeType = 1
    private fun login(ticket: String, randstr: String) {
        val mobile = phone_edit_text.editText.text.toString()
        val code = sms_send_code_edit.editText.text.toString()
        val pwd = pwd_edit_text.editText.text.toString()
        // For example, in SMS mode the label is xl_pwd_login, so lType is 1 and the code is the
        // credential. In password mode lType is 2. Both code and pwd are always sent, and the one
        // that doesn't apply is normally empty.
        val lType = if (loginType.text == getString(R.string.xl_pwd_login)) 1 else 2

        // Only the phone number is checked here. Whether the code or password is present depends
        // on checkInput having enabled the button.
        if (!mobile.isBlank()) {
            loginVM.login(getString(R.string.xl_login_ing), mobile, lType, code, pwd, ticket, randstr)
        } else {
            showToast(R.string.xl_no_data_text)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets the dialog release its resources along with this activity.
        tencentCodeDialog.onDestroy()
    }
}
