/*
 * Exercises the security centre and its screens for real-name verification, login and pay
 * passwords and bank cards against the test backend, plus one standalone check of SmsEditText.
 * Each test signs in its own user, builds the centre with Robolectric and reaches sub-screens
 * through ShopData.open. The helpers type into fields by id, fetch SMS codes from the backend
 * after tapping send and passing the captcha, and log in through AccountRepository to confirm
 * which password the server accepts. Outcomes are judged by toasts, activities finishing or
 * starting, and server state.
 */
package com.bravavan.farmer100k.me

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.TestBackend
import com.bravavan.farmer100k.Ui
import com.bravavan.farmer100k.account.data.AccountRepository
import com.bravavan.farmer100k.me.ui.AddBankCardActivity
import com.bravavan.farmer100k.me.ui.BankCardActivity
import com.bravavan.farmer100k.me.ui.CertificationActivity
import com.bravavan.farmer100k.me.ui.ChangeLoginPwdActivity
import com.bravavan.farmer100k.me.ui.ChangePayPwdActivity
import com.bravavan.farmer100k.me.ui.SecurityCenterActivity
import com.bravavan.farmer100k.store.ui.PayCompleteActivity
import com.bravavan.farmer100k.store.ui.PayOrderActivity
import com.bravavan.farmer100k.view.SmsEditText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SecurityTest {
    /**
     * Only starts the backend; each test signs in itself so it can choose its password, pay
     * password and balance.
     */
    @Before
    fun backend() {
        TestBackend.start()
    }

    /**
     * Builds the centre with the intent ShopData.fromMe makes for the securityCenter row; setup
     * takes it through create, start and resume.
     */
    private fun security() = Robolectric.buildActivity(SecurityCenterActivity::class.java, ShopData.fromMe(R.id.securityCenter, "农友")).setup()

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * SmsEditText wraps its input, so text goes to its inner editText; any view that is neither is
     * left untouched.
     */
    private fun type(a: Activity, id: Int, value: String) {
        when (val v = a.findViewById<View>(id)) {
            is SmsEditText -> v.editText.setText(value)
            is EditText -> v.setText(value)
        }
    }

    /**
     * Sends a code from the screen's SMS field, passes the captcha, then reads what the backend
     * recorded for that mobile and type; these tests use type 3 for the login password and 4 for
     * the pay password.
     */
    private fun smsCode(a: Activity, mobile: String, type: Int): String {
        Ui.click(a.findViewById<SmsEditText>(R.id.sms_send_code_edit).sendButton)
        Ui.passCaptcha()
        Ui.idleUntil("sms") { TestBackend.server.lastSmsCode(mobile, type) != null }
        return TestBackend.server.lastSmsCode(mobile, type)!!
    }

    /**
     * Logs in with type 2 and the given password and returns whether the server accepted it; the
     * other arguments are fixed.
     */
    private fun logsIn(mobile: String, password: String) =
        runBlocking { AccountRepository().login(mobile, 2, "", password, "t", "r") }.isSuccess()

    @Test
    fun verificationShowsInTheCentreAndLetsACardBeAdded() {
        TestBackend.signIn(password = "abc123")
        val centre = security()
        assertEquals("未认证", text(centre.get(), R.id.certificationStatus))
        val cert = ShopData.open(centre.get(), R.id.certification, CertificationActivity::class.java)
        type(cert, R.id.realName, "王五")
        type(cert, R.id.realID, "110101199001011234")
        type(cert, R.id.realBankID, "6222020000000002")
        Ui.click(cert.findViewById(R.id.saveBtn))
        // Saving without the login password is refused before any request.
        assertEquals("登录密码不能为空", Ui.lastToast())
        type(cert, R.id.loginPwd, "abc123")
        Ui.click(cert.findViewById(R.id.saveBtn))
        Ui.passCaptcha()
        Ui.idleUntil("verified") { cert.isFinishing }

        // The centre is expected to reload the status on resume, now as verified.
        centre.pause().resume()
        assertEquals("已认证", text(centre.get(), R.id.certificationStatus))
        val bank = ShopData.open(centre.get(), R.id.bankCard, BankCardActivity::class.java)
        Ui.click(bank.findViewById(R.id.addBankCardBox))
        assertEquals(AddBankCardActivity::class.java.name, Ui.nextStarted(bank)!!.component!!.className)
    }

    @Test
    fun loginPasswordChangesWithTheOldPassword() {
        val s = TestBackend.signIn(password = "abc123")
        val change = ShopData.open(security().get(), R.id.loginPwd, ChangeLoginPwdActivity::class.java)
        type(change, R.id.old_pwd_edit_text, "abc999")
        type(change, R.id.new_pwd_edit_text, "newpw1")
        type(change, R.id.sure_pwd_edit_text, "newpw1")
        Ui.click(change.findViewById(R.id.oldPwdCommit))
        // A wrong old password is refused by the server and the screen stays open.
        Ui.idleUntil("refused") { Ui.lastToast() == "原密码错误" }
        type(change, R.id.old_pwd_edit_text, "abc123")
        Ui.click(change.findViewById(R.id.oldPwdCommit))
        Ui.idleUntil("changed") { change.isFinishing }
        val mobile = ShopData.mobile(s)
        // Checked on the server: the new password logs in and the old one no longer does.
        assertTrue(logsIn(mobile, "newpw1"))
        assertFalse(logsIn(mobile, "abc123"))
    }

    @Test
    fun loginPasswordChangesWithAnSmsCode() {
        val s = TestBackend.signIn(password = "abc123")
        val change = ShopData.open(security().get(), R.id.loginPwd, ChangeLoginPwdActivity::class.java)
        // Switches the screen to its SMS-code form.
        Ui.click(change.findViewById(R.id.forMessagePwd))
        type(change, R.id.message_new_pwd_edit_text, "smspw1")
        type(change, R.id.message_sure_pwd_edit_text, "smspw1")
        Ui.click(change.findViewById(R.id.messageCommit))
        assertEquals("验证码不能为空", Ui.lastToast())
        val mobile = ShopData.mobile(s)
        type(change, R.id.sms_send_code_edit, smsCode(change, mobile, 3))
        Ui.click(change.findViewById(R.id.messageCommit))
        Ui.idleUntil("changed") { change.isFinishing }
        assertTrue(logsIn(mobile, "smspw1"))
    }

    @Test
    fun payPasswordSetByAnSmsCodeIsTheOneThatPays() {
        val s = TestBackend.signIn(payPassword = "111111", balance = "100.00")
        // An order to pay, delivered to a freshly added address.
        val orderId = ShopData.order(s, ShopData.address(s))
        val centre = security().get()
        val change = ShopData.open(centre, R.id.payPwd, ChangePayPwdActivity::class.java)
        type(change, R.id.new_pwd_edit_text, "246810")
        type(change, R.id.sure_pwd_edit_text, "246810")
        Ui.click(change.findViewById(R.id.commit))
        assertEquals("验证码不能为空", Ui.lastToast())
        type(change, R.id.sms_send_code_edit, smsCode(change, ShopData.mobile(s), 4))
        Ui.click(change.findViewById(R.id.commit))
        Ui.idleUntil("changed") { change.isFinishing }

        PayOrderActivity.starter(centre, orderId, "19.90")
        // The pay screen is launched from the intent starter sent from the centre.
        val pay = Ui.launch(PayOrderActivity::class.java, Ui.nextStarted(centre))
        Ui.click(pay.findViewById(R.id.btnSure))
        ShopData.typePayPassword("111111")
        // The old pay password is refused once changed.
        Ui.idleUntil("refused") { Ui.lastToast() == "支付密码错误" }
        Ui.click(pay.findViewById(R.id.btnSure))
        ShopData.typePayPassword("246810")
        Ui.idleUntil("paid") { Ui.nextStarted(pay)?.component?.className == PayCompleteActivity::class.java.name }
        // 100.00 - 19.90 = 80.10: the order was paid exactly once, with the new password.
        assertEquals("80.10", ShopData.balance(s))
    }

    @Test
    fun bankCardIsAddedEditedAndDeleted() {
        val s = TestBackend.signIn(password = "abc123")
        // The user is verified first, so the add-card screen opens with the verified name filled
        // in.
        ShopData.certify(s, "abc123")
        val bank = ShopData.open(security().get(), R.id.bankCard, BankCardActivity::class.java)
        Ui.idleUntil("no card") { bank.findViewById<View>(R.id.addBankCardBox).visibility == View.VISIBLE }
        Ui.click(bank.findViewById(R.id.addBankCardBox))
        val toAdd = Ui.nextStarted(bank)!!
        val add = Ui.launch(AddBankCardActivity::class.java, toAdd)
        assertEquals("李四", text(add, R.id.realName))
        Ui.click(add.findViewById(R.id.saveBtn))
        assertEquals("卡号不能为空", Ui.lastToast())
        type(add, R.id.bankCardID, "6222021234567890")
        type(add, R.id.bankCardName, "城东支行")
        Ui.click(add.findViewById(R.id.saveBtn))
        Ui.idleUntil("added") { add.isFinishing }
        // The add screen's result is delivered to the list by hand, and the list is expected to
        // reload the card then.
        shadowOf(bank).receiveResult(toAdd, Activity.RESULT_OK, null)
        // The number is shown masked except its last four digits: 6222021234567890 ends in 7890.
        Ui.idleUntil("card") { text(bank, R.id.bankNo) == "**** **** **** **** 7890" }
        assertEquals("中国工商银行", text(bank, R.id.bankName))

        Ui.click(bank.findViewById(R.id.bankCardInfo))
        // The card's dialog offers editing, which starts the add screen with the card filled in.
        ShopData.clickIn(ShopData.dialog(), "修改银行卡")
        val toEdit = Ui.nextStarted(bank)!!
        val edit = Ui.launch(AddBankCardActivity::class.java, toEdit)
        assertEquals("6222021234567890", text(edit, R.id.bankCardID))
        type(edit, R.id.bankCardID, "6227000000001234")
        Ui.click(edit.findViewById(R.id.saveBtn))
        Ui.idleUntil("edited") { edit.isFinishing }
        shadowOf(bank).receiveResult(toEdit, Activity.RESULT_OK, null)
        // The bank name follows the changed number.
        Ui.idleUntil("edited card") { text(bank, R.id.bankName) == "中国建设银行" }

        Ui.click(bank.findViewById(R.id.bankCardInfo))
        ShopData.clickIn(ShopData.dialog(), "删除银行卡")
        Ui.idleUntil("deleted") { bank.findViewById<View>(R.id.bankCardInfo).visibility == View.GONE }
        // After deletion the card row is gone and its number text is empty.
        assertEquals("", text(bank, R.id.bankNo))
    }

    @Test
    fun anSmsFieldBuiltInCodeTakesItsListeners() {
        // Built outside any activity, with the app theme so its layout can inflate.
        val field = SmsEditText(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
        val typed = ArrayList<String>()
        field.setTextChanged(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) { typed += s.toString() }
        })
        field.editText.setText("123456")
        // The listener given to setTextChanged fires once, with the full text set on the inner
        // editText.
        assertEquals(listOf("123456"), typed)
    }
}
