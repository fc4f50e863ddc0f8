/*
 * Shows the account security menu: a certification status label, plus four rows that open the
 * certification, login password, payment password and bank card screens. The label is refreshed on
 * every onResume from BankCardVM. The certification row's click handler reads the same
 * userCertification value when it is tapped, so both follow whatever isCertification() last
 * stored.
 */
package com.bravavan.farmer100k.me.ui

import android.content.Context
import android.content.Intent
import android.widget.RelativeLayout
import android.widget.TextView

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.BaseUIActivity
import com.bravavan.farmer100k.me.vm.BankCardVM

import common.base.annotation.BindViewModel
import common.base.util.toast

class SecurityCenterActivity : BaseUIActivity() {

    companion object {
        const val TAG = "SecurityCenterActivity"
        fun starter(ctx: Context) =
            ctx.startActivity(Intent(ctx, SecurityCenterActivity::class.java))
    }

    @BindViewModel
    lateinit var bankCardVM: BankCardVM

    override fun getTitleId() = R.string.xl_security_center

    override fun getContentViewId() = R.layout.activity_security_center

    override fun onResume() {
        super.onResume()

        // isCertification() runs before the label is set so the label reflects the
        // userCertification value it leaves behind.
        bankCardVM.isCertification()
        // There are only two labels: certified (已认证) when the value is true, and not certified
        // (未认证) otherwise.
        if (bankCardVM.userCertification.value) {
            findViewById<TextView>(R.id.certificationStatus).text = "已认证"
        } else {
            findViewById<TextView>(R.id.certificationStatus).text = "未认证"
        }
    }

    override fun initListener() {
        super.initListener()

        findViewById<RelativeLayout>(R.id.certification).setOnClickListener {
            // Users who are already certified get a toast instead of reopening
            // CertificationActivity; everyone else is sent there to certify.
            if (bankCardVM.userCertification.value) {
                toast("已认证")
            } else {
                CertificationActivity.starter(this)
            }
        }

        findViewById<RelativeLayout>(R.id.loginPwd).setOnClickListener {
            ChangeLoginPwdActivity.starter(this)
        }
        findViewById<RelativeLayout>(R.id.payPwd).setOnClickListener {
            ChangePayPwdActivity.starter(this)
        }
        findViewById<RelativeLayout>(R.id.bankCard).setOnClickListener {
            BankCardActivity.starter(this)
        }
    }
}
