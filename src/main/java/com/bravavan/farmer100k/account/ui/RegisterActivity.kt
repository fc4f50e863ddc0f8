/*
 * Drives phone-number registration: the user enters a phone number, passes a captcha dialog,
 * receives an SMS code, then submits phone, code and an optional invite code. One text watcher is
 * shared by the three input fields and keeps the send-code and register buttons enabled only while
 * their required fields hold text. The captcha result goes from the dialog's JS bridge into
 * RegisterVM, and its tencentCode emission triggers the SMS request. The smsCodeData and
 * registerData results come back through dataObserver, and a successful registration closes the
 * activity stack and opens MainActivity.
 */
package com.bravavan.farmer100k.account.ui

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.account.data.RegisterRsp
import com.bravavan.farmer100k.account.dialog.TencentCodeDialog
import com.bravavan.farmer100k.account.vm.RegisterVM
import com.bravavan.farmer100k.common.base.ui.BaseUIActivity
import com.bravavan.farmer100k.home.ui.MainActivity
import com.bravavan.farmer100k.view.SendButton
import com.bravavan.farmer100k.view.SmsEditText

import common.base.annotation.BindViewModel
import common.base.common.ActivityManager
import common.base.util.LogUtil

class RegisterActivity : BaseUIActivity() {
    companion object {
        const val TAG = "RegisterActivity"
        fun starter(ctx: Context) {
            ctx.startActivity(Intent(ctx, RegisterActivity::class.java))
        }
    }

    @BindViewModel
    lateinit var registerVM: RegisterVM
    /**
     * Created lazily, but initListener already touches it through setJsBridgeListener, so it
     * exists by the time onDestroy releases it.
     */
    private val tencentCodeDialog by lazy {
        TencentCodeDialog(this)
    }

    /**
     * Attached to the phone, SMS code and invite fields; any edit, including one to the invite
     * field, re-runs both button checks.
     */
    private val textChanged = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            checkInput()
            checkSendCode()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

    }

    override fun getTitleId(): Int = R.string.xl_empty

    override fun getContentViewId(): Int = R.layout.activity_register

    override fun initView() {
        super.initView()
        isShowTopBarShadow(false)
    }

    override fun initListener() {
        super.initListener()
        findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            finish()
        }

        findViewById<SmsEditText>(R.id.sms_send_code_edit).setOnSendClickListener(object :
                SendButton.SendClickListener {
            override fun onGetVerifyPhone(): String {
                LogUtil.e(TAG,findViewById<SmsEditText>(R.id.phone_edit_text).editText.text.toString())
                return findViewById<SmsEditText>(R.id.phone_edit_text).editText.text.toString()
            }

            // Only opens the captcha and returns false; the countdown is started separately in the
            // tencentCode observer once a captcha result arrives.
            override fun onSendVerificationCode(): Boolean {
                tencentCodeDialog.show()
                return false
            }
        })

        findViewById<SmsEditText>(R.id.phone_edit_text).setTextChanged(textChanged)
        findViewById<SmsEditText>(R.id.sms_send_code_edit).setTextChanged(textChanged)
        findViewById<SmsEditText>(R.id.invite_edit_text).setTextChanged(textChanged)

        findViewById<Button>(R.id.btnRegister).setOnClickListener {
            register()
        }
        findViewById<TextView>(R.id.registerAgree2).setOnClickListener {
            LoginActivity.starter(this)
        }
        // The captcha result from the dialog's page is handed to the view model, which later emits
        // it on tencentCode.
        tencentCodeDialog.setJsBridgeListener {
            registerVM.getTencentCode(it)
        }
    }

    private fun checkSendCode() {
        // Uses isBlank, so a phone field holding only spaces keeps send disabled, while
        // checkInput's isNotEmpty would still enable register for the same text.
        findViewById<SmsEditText>(R.id.sms_send_code_edit).getSendButton().setClickState(!findViewById<SmsEditText>(R.id.phone_edit_text).editText.text.isBlank())
    }

    private fun checkInput() {
        // The invite code is optional and plays no part in enabling the button.
        if (findViewById<SmsEditText>(R.id.phone_edit_text).editText.text.isNotEmpty() && findViewById<SmsEditText>(R.id.sms_send_code_edit).editText.text.isNotEmpty()) {
            findViewById<Button>(R.id.btnRegister).isEnabled = true
            findViewById<Button>(R.id.btnRegister).setBackgroundResource(R.drawable.xl_register_btn_press)
        } else {
            findViewById<Button>(R.id.btnRegister).isEnabled = false
            findViewById<Button>(R.id.btnRegister).setBackgroundResource(R.drawable.xl_register_no_btn_shape)
        }
    }

    override fun dataObserver() {
        super.dataObserver()
        registerVM.tencentCode.observe(this) {
            // The captcha's ticket and randstr go into the SMS request together with the phone
            // number, and the countdown starts as soon as the request is issued, before its result
            // is known.
            registerVM.getSmsCode(getString(R.string.xl_getting),findViewById<SmsEditText>(R.id.phone_edit_text).editText.text.toString(),1,it.ticket,it.randstr)
            findViewById<SmsEditText>(R.id.sms_send_code_edit).getSendButton().setCountDownStart()
        }

        quickObserve(registerVM.smsCodeData) {
            onSuccess {
                showToast(getString(R.string.xl_get_sms_code_success))
            }

            onFailure {
                // Shows the server's message when one is present, otherwise the generic failure
                // text.
                showToast(it ?: getString(R.string.xl_get_sms_code_fail))
            }

            onException {
                showToast(getString(R.string.xl_get_sms_code_fail))
            }
        }

        quickObserve(registerVM.registerData) {
            onSuccess {
                registerSuccess(it)
            }

            onFailure {
                showToast(it ?: getString(R.string.xl_register_fail))
            }

            onException {
                showToast(getString(R.string.xl_register_fail))
            }
        }
    }

    private fun registerSuccess(rsp: RegisterRsp?) {
        registerVM.registerSuccess(rsp)
        showToast(getString(R.string.xl_register_success))
        // Runs after the view model has been given the response; finishAll comes before
        // MainActivity is launched, so the main screen starts after the existing activities are
        // asked to close.
        ActivityManager.finishAll()
        MainActivity.starter(this)
    }

    private fun register() {
        val phone = findViewById<SmsEditText>(R.id.phone_edit_text).editText.text.toString()
        val code = findViewById<SmsEditText>(R.id.sms_send_code_edit).editText.text.toString()
        val invite = findViewById<SmsEditText>(R.id.invite_edit_text).editText.text.toString()
        // Re-checks the rule that checkInput applies to the button; the invite may be empty.
        if (phone.isNotEmpty() && code.isNotEmpty()) {
            registerVM.register(getString(R.string.xl_register_ing),phone, code, invite)
        } else {
            showToast(R.string.xl_no_data_text)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the dialog after the base class teardown.
        tencentCodeDialog.onDestroy()
    }
}
