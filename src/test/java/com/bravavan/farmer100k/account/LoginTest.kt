/*
 * Robolectric tests that drive login and registration through the app's own screens against the
 * test backend started in setUp. Each test uses a fresh mobile number and reaches LoginActivity
 * from the me tab of MainActivity. It fills the SmsEditText fields, answers the captcha dialog
 * with Ui.passCaptcha, and then waits either for the server's toast or for the screen to finish. A
 * success is confirmed by assertLoggedIn and by reading the stored jwt_key and user_id back from
 * the server through MeRepository.
 */
package com.bravavan.farmer100k.account

import android.app.Activity
import android.widget.EditText
import backend.FarmBackend
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.TestBackend
import com.bravavan.farmer100k.Ui
import com.bravavan.farmer100k.account.ui.LoginActivity
import com.bravavan.farmer100k.account.ui.RegisterActivity
import com.bravavan.farmer100k.home.ui.MainActivity
import com.bravavan.farmer100k.me.data.MeRepository
import com.bravavan.farmer100k.me.data.UserInfoRsp
import com.bravavan.farmer100k.view.SmsEditText
import common.base.util.Preference
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private lateinit var backend: FarmBackend

    @Before
    fun setUp() {
        backend = TestBackend.start()
    }

    /**
     * The phone, password and code inputs are SmsEditText wrappers, so text is set on their inner
     * EditText.
     */
    private fun Activity.field(id: Int): EditText = findViewById<SmsEditText>(id).editText

    private fun Activity.tap(id: Int) = Ui.click(findViewById(id))

    /** The login screen as a logged-out user reaches it after a look at the store: the name on the me tab. */
    private fun openLogin(): Pair<MainActivity, LoginActivity> {
        val main = Ui.launch(MainActivity::class.java)
        main.tap(R.id.farmsLookMore)
        main.tap(R.id.menu_me)
        main.tap(R.id.userName)
        // LoginActivity is built from the intent that the name tap started rather than from a
        // fresh one.
        return main to Ui.launch(LoginActivity::class.java, Ui.nextStarted(main))
    }

    /** The stored session, read back from the server: the profile it opens. */
    private fun storedProfile(): UserInfoRsp? = runBlocking {
        // The stored user_id and jwt_key are sent as the request's credentials, so a null result
        // means either nothing was stored or the server refused the pair.
        MeRepository().getUserData(Preference("user_id", "").value, Preference("jwt_key", "").value)
    }.takeIf { it.isSuccess() }?.params

    /** Login finished the old screens and started a MainActivity, which opens on the home tab. */
    private fun assertLoggedIn(screen: Activity, vararg old: Activity) {
        // The login answer arrives on an OkHttp thread, so this polls until the screen finishes,
        // and only then checks that every earlier screen is finishing too.
        Ui.idleUntil("login") { screen.isFinishing }
        old.forEach { assertTrue(it.isFinishing) }
        val next = Ui.nextStarted(screen)!!
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // The MainActivity that login started is launched to check that its bottom bar opens on
        // menu_index.
        val main = Ui.launch(MainActivity::class.java, next)
        assertEquals(R.id.menu_index, main.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottomNavigationView).selectedItemId)
    }

    @Test
    fun passwordLoginAfterTheCaptchaStoresTheSession() {
        val mobile = TestBackend.newMobile()
        backend.createUser(mobile, "green1234")
        val (main, login) = openLogin()
        login.field(R.id.phone_edit_text).setText(mobile)
        // With a phone number but no password, the login button is disabled.
        assertFalse(login.findViewById<android.view.View>(R.id.btnLogin).isEnabled)

        // The password has one extra character, so the server refuses it with its message and no
        // token is stored.
        login.field(R.id.pwd_edit_text).setText("green12345")
        login.tap(R.id.btnLogin)
        Ui.passCaptcha()
        Ui.idleUntil("server's message") { Ui.lastToast() == "密码错误" }
        assertEquals("", Preference("jwt_key", "").value)

        login.field(R.id.pwd_edit_text).setText("green1234")
        login.tap(R.id.btnLogin)
        Ui.passCaptcha()
        // Passing main requires the MainActivity that opened the login screen to be finishing as
        // well.
        assertLoggedIn(login, main)
        assertEquals(mobile, storedProfile()?.mobile)
    }

    @Test
    fun smsLoginSendsTheCodeThenLogsInWithIt() {
        val mobile = TestBackend.newMobile()
        backend.createUser(mobile)
        val (main, login) = openLogin()
        // loginType switches the form to SMS, which shows the code field with its send button
        // disabled while the phone is empty.
        login.tap(R.id.loginType)
        val sms = login.findViewById<SmsEditText>(R.id.sms_send_code_edit)
        assertEquals(android.view.View.VISIBLE, sms.visibility)
        assertFalse(sms.sendButton.isEnabled)

        login.field(R.id.phone_edit_text).setText(mobile)
        Ui.click(sms.sendButton)
        Ui.passCaptcha()
        // The recorded code and the toast arrive separately, so the wait needs both; type 2 is the
        // same type that the direct login check later requests.
        Ui.idleUntil("code sent") { backend.lastSmsCode(mobile, 2) != null && Ui.lastToast() == "验证码已发送" }
        assertFalse(sms.sendButton.isEnabled)
        // Once a code is sent, the button stays disabled and shows a countdown whose text ends
        // with the resend suffix.
        assertTrue(sms.sendButton.text.endsWith("s后重发"))

        login.field(R.id.sms_send_code_edit).setText(backend.lastSmsCode(mobile, 2))
        login.tap(R.id.btnLogin)
        Ui.passCaptcha()
        assertLoggedIn(login, main)
        assertEquals(mobile, storedProfile()?.mobile)
    }

    @Test
    fun registerWithTheSmsCodeAndAnInviteCode() {
        val inviter = backend.createUser(TestBackend.newMobile())
        // The inviter's own invite code is read from its profile through the app's repository.
        val inviteCode = runBlocking { MeRepository().getUserData(inviter.userId, inviter.token) }.params.invite_code!!
        val (main, login) = openLogin()
        login.tap(R.id.registerNow)
        val register = Ui.launch(RegisterActivity::class.java, Ui.nextStarted(login))
        val mobile = TestBackend.newMobile()
        register.field(R.id.phone_edit_text).setText(mobile)
        Ui.click(register.findViewById<SmsEditText>(R.id.sms_send_code_edit).sendButton)
        Ui.passCaptcha()
        Ui.idleUntil("code sent") { backend.lastSmsCode(mobile, 1) != null }
        register.field(R.id.sms_send_code_edit).setText(backend.lastSmsCode(mobile, 1))

        // An unknown invite code comes first and must be refused with the server's message.
        register.field(R.id.invite_edit_text).setText("ZZ0000")
        register.tap(R.id.btnRegister)
        Ui.idleUntil("server's message") { Ui.lastToast() == "邀请码不存在" }

        register.field(R.id.invite_edit_text).setText(inviteCode)
        register.tap(R.id.btnRegister)
        // Register, login and main must all be finishing after a successful registration.
        assertLoggedIn(register, main, login)
        assertEquals(mobile, storedProfile()?.mobile)
        // The registration counted against the inviter, whose invite_num is now 1.
        assertEquals(1, runBlocking { MeRepository().getUserData(inviter.userId, inviter.token) }.params.invite_num)

        val account = com.bravavan.farmer100k.account.data.AccountRepository()
        // The new account then logs in directly with a fresh type-2 code and fixed captcha values,
        // which shows that registration left a usable account; the server's message becomes the
        // assertion text.
        val session = runBlocking {
            account.getSmsCode(mobile, 2, "test", "t03", "@ab")
            account.login(mobile, 1, backend.lastSmsCode(mobile, 2)!!, "", "t03", "@ab")
        }
        assertTrue(session.getKMessage(), session.isSuccess())
    }
}
