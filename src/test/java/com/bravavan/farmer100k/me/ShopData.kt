package com.bravavan.farmer100k.me

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import backend.FarmBackend
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.Ui
import com.bravavan.farmer100k.common.http.api.ServiceFactory
import com.bravavan.farmer100k.common.http.data.BaseResponse
import com.bravavan.farmer100k.home.ui.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lzj.pass.dialog.PayPassDialog
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.robolectric.shadows.ShadowDialog

/** Data made through the server's API (as other screens of the app would make it), and me-tab helpers. */
object ShopData {
    private val api get() = ServiceFactory.apiService

    private fun <T> ok(call: suspend () -> BaseResponse<T>): T = runBlocking {
        call().also { assertEquals(it.msg, 200, it.code) }.params
    }

    fun address(s: FarmBackend.Session): String {
        ok { api.addAddressInfo(s.userId, s.token, "张三", "13912345678", "110000", "110100", "110101", "一号院", "1") }
        return ok { api.getMyAddressList(s.userId, s.token) }[0].id.toString()
    }

    /** An unpaid shop order of [num] of one sku. */
    fun order(s: FarmBackend.Session, address: String, sku: String = "103-2.5KG", num: Int = 1): String {
        val goods = """[{"productId":"${sku.substringBefore('-')}","systemSku":"$sku","productNum":$num}]"""
        return ok { api.createOrder(s.userId, s.token, goods, address, 0) }.order_id
    }

    fun pay(s: FarmBackend.Session, orderId: String, payPassword: String) =
        ok { api.payOrder(s.userId, s.token, 1, orderId, payPassword) }

    /** An unpaid adoption order. */
    fun adopt(s: FarmBackend.Session, address: String, sku: String = "203-1"): String {
        val goods = """[{"productId":"${sku.substringBefore('-')}","systemSku":"$sku","productNum":1}]"""
        return ok { api.adoptedCreateOrder(s.userId, s.token, goods, address) }.order_id
    }

    fun payAdopted(s: FarmBackend.Session, orderId: String, payPassword: String) =
        ok { api.adoptedPayOrder(s.userId, s.token, 1, orderId, payPassword) }

    /** Verified as [name]; the login password must be [password]. */
    fun certify(s: FarmBackend.Session, password: String, name: String = "李四") =
        ok { api.certification(s.userId, s.token, name, "11010119900101123X", "6222020000000001", password, "t", "r") }

    /** Verified, with a bank card; returns the card id. */
    fun card(s: FarmBackend.Session, password: String): String {
        certify(s, password)
        ok { api.addBankCard(s.userId, s.token, "6222021234567890", "城东支行") }
        return ok { api.getBankCardInfo(s.userId, s.token) }.id.toString()
    }

    fun withdraw(s: FarmBackend.Session, amount: String, payPassword: String, bankId: String) =
        ok { api.userWithdraw(s.userId, s.token, amount, payPassword, bankId) }

    fun mobile(s: FarmBackend.Session): String = ok { api.getUserData(s.userId, s.token) }.mobile!!

    fun balance(s: FarmBackend.Session): String = ok { api.getMyWallet(s.userId, s.token) }.amount!!

    /** The start screen on the me tab, its profile loaded; clicking [viewId] there gives the started intent. */
    fun fromMe(viewId: Int, loaded: String): Intent {
        val main = Ui.launch(MainActivity::class.java)
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.menu_me
        Ui.idleUntil("profile") { Ui.shows(main, loaded) }
        Ui.click(main.findViewById(viewId))
        return Ui.nextStarted(main)!!
    }

    fun <T : Activity> open(from: Activity, viewId: Int, cls: Class<T>): T {
        Ui.click(from.findViewById(viewId))
        val next = Ui.nextStarted(from)!!
        assertEquals(cls.name, next.component!!.className)
        return Ui.launch(cls, next)
    }

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    fun clickIn(dialog: Dialog, text: String) = Ui.click(Ui.viewWithText(dialog.window!!.decorView, text)!!)

    /** Types [password] on the pay-password pad once it shows. */
    fun typePayPassword(password: String) {
        Ui.idleUntil("pay pad") { (dialog() as? PayPassDialog)?.isShowing == true }
        val pad = dialog()
        password.forEach { clickIn(pad, it.toString()) }
    }

    /** Scrolls the list under [root] to its end, which shows the load-more footer. */
    fun scrollToEnd(root: View) {
        val list = findList(root)!!
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        Ui.settle(100)
    }

    /** The row of the list under [root] that shows [text]. */
    fun row(root: View, text: String): View {
        val list = findList(root)!!
        return (0 until list.childCount).map { list.getChildAt(it) }.first { Ui.texts(it).any { t -> t.contains(text) } }
    }

    private fun findList(v: View): RecyclerView? {
        if (v is RecyclerView) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) findList(v.getChildAt(i))?.let { return it }
        return null
    }
}
