/*
 * Tests the me tab's help screens while signed in. It covers the FAQ list folding an answer open,
 * the about screen's version check and agreement pages, the feedback form, and the contact
 * screen's copy buttons and business form. Each test starts from the SettingsUi.meTab opened in
 * the Before step after TestBackend.signIn. Screens are opened through it, or through
 * SettingsUi.open from a parent screen. fill sets several EditText fields by id in one call.
 */
package com.bravavan.farmer100k.me

import android.content.ClipboardManager
import android.content.Context
import android.widget.EditText
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.TestBackend
import com.bravavan.farmer100k.Ui
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HelpTest {
    /**
     * This is set in openMeTab before every test.
     */
    private lateinit var me: SettingsUi.MeTab

    @Before
    fun openMeTab() {
        TestBackend.signIn()
        me = SettingsUi.meTab()
    }

    private fun android.app.Activity.fill(vararg fields: Pair<Int, String>) =
        fields.forEach { (id, text) -> findViewById<EditText>(id).setText(text) }

    @Test
    fun faqListsTheServedQuestionsAndUnfoldsAnAnswer() {
        val faq = me.open(R.id.baseQuestion)
        // The wait is on question 5, and the earlier questions are asserted afterwards.
        Ui.idleUntil("questions") { Ui.shows(faq, "5、如何修改支付密码？") }
        assertTrue(Ui.shows(faq, "1、如何认养？"))
        val answer = "认养期满后，收益自动转入钱包余额，金豆同时到账。"
        assertFalse(Ui.shows(faq, answer))
        // clickHolder is given the question's text view, and the answer must be visible only after
        // that click.
        SettingsUi.clickHolder(Ui.viewWithText(faq.window.decorView, "2、认养收益何时发放？")!!)
        assertTrue(Ui.shows(faq, answer))
    }

    @Test
    fun aboutUsChecksTheVersionAndShowsTheAgreements() {
        val about = me.open(R.id.aboutUs)
        // The about screen shows 1.0.0 as the installed version.
        assertTrue(Ui.shows(about, "1.0.0"))
        Ui.click(about.findViewById(R.id.softWareVersion))
        // With the server on version 1, the check must toast the up-to-date message.
        Ui.idleUntil("same version") { Ui.lastToast() == about.getString(R.string.xl_current_new_version) }
        // Publishing version 2 is undone in finally, so a failed wait does not leave an update
        // served to other tests.
        TestBackend.server.publishVersion(2)
        try {
            Ui.click(about.findViewById(R.id.softWareVersion))
            Ui.idleUntil("update dialog") { ShadowDialog.getLatestDialog()?.let { Ui.texts(it.window!!.decorView) }?.contains("1. 新增农场直播\n2. 优化下单流程") == true }
        } finally {
            TestBackend.server.publishVersion(1)
        }
        // Besides the update notes, the dialog must show the served version number, 2.
        assertTrue(Ui.texts(ShadowDialog.getLatestDialog().window!!.decorView).containsAll(listOf("发现新版本", "2")))

        val agreement = SettingsUi.open(about, about.findViewById(R.id.userAgreement))
        Ui.idleUntil("user agreement") { SettingsUi.html(agreement.window.decorView)?.contains("百K农庄用户协议") == true }
        assertTrue(Ui.shows(agreement, "用户协议"))
        val policy = SettingsUi.open(about, about.findViewById(R.id.privacyPolicy))
        Ui.idleUntil("privacy policy") { SettingsUi.html(policy.window.decorView)?.contains("百K农庄隐私政策") == true }
        // The policy page must not contain the agreement's text, so the two links are shown to
        // load different content.
        assertFalse(SettingsUi.html(policy.window.decorView)!!.contains("百K农庄用户协议"))
    }

    @Test
    fun feedbackChecksItsFieldsAndIsTakenIn() {
        val about = me.open(R.id.aboutUs)
        val feedback = SettingsUi.open(about, about.findViewById(R.id.suggestBox))
        // A contact made only of a space is refused with the empty-contact toast, the same as an
        // empty one.
        feedback.fill(R.id.inputPhone to " ", R.id.inputIdea to "希望增加更多水果")
        Ui.click(feedback.findViewById(R.id.btnCommit))
        assertEquals("联系方式不能为空", Ui.lastToast())
        feedback.fill(R.id.inputPhone to "13912345678")
        Ui.click(feedback.findViewById(R.id.btnCommit))
        Ui.idleUntil("feedback taken") { Ui.lastToast() == "提交成功" }
    }

    @Test
    fun contactUsCopiesTheAccountsAndSendsTheBusinessForm() {
        val contact = me.open(R.id.contactUs)
        val clipboard = contact.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        Ui.click(contact.findViewById(R.id.contactServerBox))
        // Copying the customer service account puts it as plain text in the clipboard's primary
        // clip.
        assertEquals("10086", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("客服微信号复制成功", Ui.lastToast())
        Ui.click(contact.findViewById(R.id.copyFollow))
        assertEquals("示例公众号", clipboard.primaryClip!!.getItemAt(0).text.toString())

        val business = SettingsUi.open(contact, contact.findViewById(R.id.businessCooperation))
        // Here the space goes into the cooperation field, which is refused in the same way.
        business.fill(R.id.inputNickName to "桃乡合作社", R.id.inputPhone to "13912345678", R.id.inputIdea to " ")
        Ui.click(business.findViewById(R.id.btnCommit))
        assertEquals("合作意向不能为空", Ui.lastToast())
        business.fill(R.id.inputIdea to "采购鲜桃")
        Ui.click(business.findViewById(R.id.btnCommit))
        Ui.idleUntil("form sent") { Ui.lastToast() == "提交成功" }
        // The form is expected on the server prefixed with the signed-in user's mobile, read from
        // the me tab's view model.
        val mobile = me.fragment.meVM.userData.value!!.mobile
        assertTrue(TestBackend.server.businessForms().contains("$mobile 桃乡合作社 13912345678 采购鲜桃"))
    }
}
