/*
 * Runs a certification form: a save button checks that four text fields are non-blank and then
 * opens a code dialog. The dialog's callback passes its result to loginVM.getTencentCode, and the
 * activity observes the matching tencentCode LiveData. When a response arrives, the fields are
 * read again and sent with its ticket and randstr to certificationVM.certification. On success the
 * screen records the certified state and name, then closes; failure or exception shows a toast.
 */
package com.bravavan.farmer100k.me.ui

import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.TextView

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.account.dialog.TencentCodeDialog
import com.bravavan.farmer100k.account.vm.LoginVM
import com.bravavan.farmer100k.common.base.ui.BaseUIActivity
import com.bravavan.farmer100k.me.vm.CertificationVM

import common.base.annotation.BindViewModel
import common.base.util.toast

class CertificationActivity : BaseUIActivity() {
    companion object {
        const val TAG = "CertificationActivity"
        /**
         * Starts the screen with no extras, so it only uses what the user types.
         */
        fun starter(ctx: Context) {
            val i = Intent(ctx, CertificationActivity::class.java)
            ctx.startActivity(i)
        }
    }

    /**
     * Declared lateinit, so reading it before it is assigned throws.
     */
    @BindViewModel
    lateinit var certificationVM: CertificationVM

    @BindViewModel
    lateinit var loginVM: LoginVM

    /**腾讯验证码Dialog*/
    private val tencentCodeDialog by lazy { TencentCodeDialog(this) }

    override fun getTitleId() = R.string.xl_certification

    override fun getContentViewId() = R.layout.activity_certfication

    override fun initView() {
        super.initView()
    }

    override fun initListener() {
        super.initListener()
        findViewById<TextView>(R.id.saveBtn).setOnClickListener {
            userCertification()
        }

        // The dialog's result goes to loginVM, and its response comes back through the tencentCode
        // observer in dataObserver.
        tencentCodeDialog.setJsBridgeListener {
            loginVM.getTencentCode(it)
        }
    }

    /**用户信息认证*/
    private fun userCertification() {
        val realName = findViewById<EditText>(R.id.realName).text.toString()
        val realID = findViewById<EditText>(R.id.realID).text.toString()
        val realBankID = findViewById<EditText>(R.id.realBankID).text.toString()
        val loginPwd = findViewById<EditText>(R.id.loginPwd).text.toString()
        // Checks run in field order and stop at the first blank one, so only one toast shows;
        // whitespace-only input counts as blank.
        if (realName.isBlank()) {
            toast("名字不能为空")
            return
        }
        if (realID.isBlank()) {
            toast("身份证号不能为空")
            return
        }
        if (realBankID.isBlank()) {
            toast("银行卡不能为空")
            return
        }
        if (loginPwd.isBlank()) {
            toast("登录密码不能为空")
            return
        }
        // Nothing is sent here; the request waits for the dialog's result.
        tencentCodeDialog.show()
    }

    override fun dataObserver() {
        super.dataObserver()
        loginVM.apply {
            tencentCode.observe(this@CertificationActivity) { tencentCodeRsp ->
                val realName = findViewById<EditText>(R.id.realName).text.toString()
                // Fields are read again at response time and not checked again, so edits made
                // while the dialog was open are sent as is.
                val realID = findViewById<EditText>(R.id.realID).text.toString()
                val realBankID = findViewById<EditText>(R.id.realBankID).text.toString()
                val loginPwd = findViewById<EditText>(R.id.loginPwd).text.toString()

                certificationVM.certification(
                    "正在认证中...",
                    realName,
                    realID,
                    realBankID,
                    loginPwd,
                    tencentCodeRsp.ticket,
                    tencentCodeRsp.randstr
                )
            }
        }

        certificationVM.apply {
            quickObserve(certification) {
                onSuccess {
                    toast("认证成功")
                    userCertification.value = true
                    // The stored name is read from the field, not from the server reply.
                    userRealName.value = findViewById<EditText>(R.id.realName).text.toString()
                    finish()
                }
                onFailure { msg ->
                    toast(msg ?: "认证失败")
                }
                onException {  t ->
                    toast("认证异常")
                }
            }
        }
    }
}
