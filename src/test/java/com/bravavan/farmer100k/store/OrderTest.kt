/*
 * Robolectric tests of the shop order path against TestBackend on a 360×800 dp screen: cart, order
 * confirmation with address picking, and payment from the wallet or through WeChat. The helpers
 * seed the server through StoreUi's API calls and read back the cart, orders and wallet. That way
 * each test checks both the screens and the stored state. Screens are chained by launching the
 * intent the previous screen started, and the address picker's result is handed back by hand with
 * receiveResult.
 */
package com.bravavan.farmer100k.store

import android.app.Activity
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import backend.FarmBackend
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.TestBackend
import com.bravavan.farmer100k.Ui
import com.bravavan.farmer100k.home.ui.MainActivity
import com.bravavan.farmer100k.me.ui.ChangePayPwdActivity
import com.bravavan.farmer100k.me.ui.StoreOrderActivity
import com.bravavan.farmer100k.me.vm.MeVM
import com.bravavan.farmer100k.store.ui.MyReceiveAddressActivity
import com.bravavan.farmer100k.store.ui.PayCompleteActivity
import com.bravavan.farmer100k.store.ui.PayOrderActivity
import com.bravavan.farmer100k.store.ui.ShopCartActivity
import com.bravavan.farmer100k.store.ui.SureOrderActivity
import com.bravavan.farmer100k.store.vm.PayOrderVM
import com.lzj.pass.dialog.PayPassDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class OrderTest {
    @Before
    fun backend() {
        TestBackend.start()
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Adds each sku with its count. The product id is the part before the first '-', so 104-2.5-P
     * gives 104.
     */
    private fun cart(s: FarmBackend.Session, vararg items: Pair<String, Int>) = items.forEach { (sku, n) ->
        StoreUi.ok<Any> { StoreUi.api.addGood2ShopCart(s.userId, s.token, sku.substringBefore('-'), sku, n) }
    }

    /**
     * The server's cart, in the order it returns it, as system_sku values.
     */
    private fun cartSkus(s: FarmBackend.Session) = StoreUi.ok { StoreUi.api.getShopCartList(s.userId, s.token) }.map { it.system_sku }

    /**
     * The first page of store orders with the given status. The tests find an unpaid order under
     * "2" and a paid one under "3".
     */
    private fun orders(s: FarmBackend.Session, status: String) =
        StoreUi.ok { StoreUi.api.getStoreOrderList(s.userId, s.token, status, 1) }.data

    private fun balance(s: FarmBackend.Session) = StoreUi.ok { StoreUi.api.getMyWallet(s.userId, s.token) }.amount

    private fun payOrder(s: FarmBackend.Session): PayOrderActivity {
        val address = StoreUi.address(s, "张三").toString()
        // Creates a 103-2.5KG order and opens the pay screen on it at 19.90 directly, without the
        // cart or confirm screens.
        val id = StoreUi.ok { StoreUi.api.createOrder(s.userId, s.token, StoreUi.goods("103-2.5KG" to 1), address, 2) }.order_id
        val pay = StoreUi.start(PayOrderActivity::class.java) { PayOrderActivity.starter(it, id, "19.90") }
        assertEquals("￥19.90", text(pay, R.id.orderPrice))
        return pay
    }

    private fun typePayPassword(password: String) {
        // Waits until a PayPassDialog is showing, then taps each digit key found by its text.
        Ui.idleUntil("pay pad") { (ShadowDialog.getLatestDialog() as? PayPassDialog)?.isShowing == true }
        val pad = StoreUi.dialog()
        password.forEach { Ui.click(Ui.viewWithText(pad, it.toString())!!) }
    }

    @Test
    fun cartSelectsCountsDeletesWithConfirmationAndChecksOut() {
        val s = TestBackend.signIn()
        cart(s, "101-500G" to 1, "104-2.5-P" to 1, "110-30" to 2)
        val cart = StoreUi.start(ShopCartActivity::class.java) { ShopCartActivity.starter(it) }
        val list = StoreUi.list(cart.window.decorView)
        Ui.idleUntil("cart") { listOf("有机小白菜", "龙泉水蜜桃", "林下散养土鸡蛋").all { Ui.shows(cart, it) } }
        // With nothing selected, the settle button only toasts 请选择商品.
        Ui.click(cart.findViewById(R.id.settleBtn))
        assertEquals("请选择商品", Ui.lastToast())

        Ui.click(StoreUi.row(list, "有机小白菜").findViewById(R.id.isSelect))
        // One 有机小白菜 costs ￥6.90, and its + button doubles that to ￥13.80. Select-all adds the
        // other rows for ￥143.70, and tapping it again clears every check back to ￥0.00.
        assertEquals("￥6.90", text(cart, R.id.totalPrice))
        Ui.click(StoreUi.row(list, "有机小白菜").findViewById(R.id.addBtn))
        assertEquals("￥13.80", text(cart, R.id.totalPrice))
        Ui.click(cart.findViewById(R.id.allSelectBox))
        assertEquals("￥143.70", text(cart, R.id.totalPrice))
        Ui.click(cart.findViewById(R.id.allSelectBox))
        assertEquals("￥0.00", text(cart, R.id.totalPrice))

        // Delete with nothing selected still asks for confirmation, then toasts 请选择商品 without
        // removing anything.
        StoreUi.tap(cart, "删除")
        Ui.click(StoreUi.dialog().findViewById(R.id.sureBtn))
        assertEquals("请选择商品", Ui.lastToast())
        StoreUi.tap(StoreUi.row(list, "龙泉水蜜桃"))
        StoreUi.tap(cart, "删除")
        assertEquals("是否删除商品", StoreUi.dialog().findViewById<TextView>(R.id.displayText).text.toString())
        Ui.click(StoreUi.dialog().findViewById(R.id.sureBtn))
        // After 龙泉水蜜桃 is deleted, two rows remain on screen. The server returns the cart as 110-30
        // then 101-500G.
        Ui.idleUntil("deleted") { Ui.lastToast() == "删除成功" && list.childCount == 2 }
        assertEquals(listOf("110-30", "101-500G"), cartSkus(s))

        Ui.click(cart.findViewById(R.id.allSelectBox))
        Ui.click(cart.findViewById(R.id.settleBtn))
        val order = StoreUi.next(cart, SureOrderActivity::class.java)
        // Checking out from the cart passes is_cart 1 and the chosen lines as JSON in
        // place_order_info. The test expects 110-30 with 2 and 101-500G with 1.
        assertEquals(1, order.intent.getIntExtra("is_cart", 0))
        val info = order.intent.getStringExtra("place_order_info")!!
        assertTrue(info, info.contains("\"systemSku\":\"110-30\",\"productNum\":2") && info.contains("\"systemSku\":\"101-500G\",\"productNum\":1"))
    }

    @Test
    fun confirmOrderNeedsAnAddressPicksOneAndCreatesTheOrderWithItsTotal() {
        val s = TestBackend.signIn()
        cart(s, "101-500G" to 1, "102-2" to 1, "112-20" to 1)
        val order = StoreUi.start(SureOrderActivity::class.java) {
            SureOrderActivity.starter(it, StoreUi.goods("101-500G" to 1, "102-2" to 1), 1)
        }
        Ui.idleUntil("preview") { Ui.shows(order, "有机小白菜") && Ui.shows(order, "高原西兰花") }
        // Goods at ￥22.70 plus ￥8 postage give ￥30.70. One more 有机小白菜 at 6.90 raises the total to
        // ￥37.60.
        assertEquals("￥22.70", text(order, R.id.goodPrice2))
        assertEquals("￥8", text(order, R.id.goodPostage))
        assertEquals("￥30.70", text(order, R.id.goodPayPrice))
        Ui.click(StoreUi.row(StoreUi.list(order.window.decorView), "有机小白菜").findViewById(R.id.addBtn))
        assertEquals("￥37.60", text(order, R.id.goodPayPrice))
        Ui.click(order.findViewById(R.id.commitOrder))
        // With no address on the account, the order cannot be committed.
        assertEquals("地址信息为空", Ui.lastToast())

        StoreUi.address(s, "张三")
        // Two addresses are added so the picker offers a choice; 李四 is added with isDefault "2".
        StoreUi.address(s, "李四", isDefault = "2")
        Ui.click(order.findViewById(R.id.addressBox))
        val request = Ui.nextStarted(order)!!
        val pick = Ui.launch(MyReceiveAddressActivity::class.java, request)
        Ui.idleUntil("addresses") { Ui.shows(pick, "张三") && Ui.shows(pick, "李四") }
        StoreUi.tap(pick, "李四")
        assertTrue(pick.isFinishing)
        // The picker finishes with a result intent. It is passed back by hand, because Robolectric
        // does not deliver results between separately launched activities.
        shadowOf(order).receiveResult(request, shadowOf(pick).resultCode, shadowOf(pick).resultIntent)
        assertEquals("李四", text(order, R.id.userName))
        Ui.click(order.findViewById(R.id.addressBox))
        val again = Ui.launch(MyReceiveAddressActivity::class.java, Ui.nextStarted(order))
        Ui.idleUntil("addresses") { Ui.shows(again, "张三") }
        val list = StoreUi.list(again.window.decorView)
        // Reopening the picker must check 李四, the address now on the order, and leave 张三
        // unchecked.
        assertEquals(listOf(false, true), listOf("张三", "李四").map { StoreUi.row(list, it).findViewById<CheckBox>(R.id.isSelect).isChecked })

        Ui.click(order.findViewById(R.id.commitOrder))
        Ui.idleUntil("order created") { shadowOf(order).peekNextStartedActivity() != null }
        val pay = StoreUi.next(order, PayOrderActivity::class.java)
        assertEquals("￥37.60", text(pay, R.id.orderPrice))
        // The server holds one unpaid order with the pay screen's id, total 37.60 and receiver 李四.
        // Both ordered skus have left the cart, so only 112-20 remains.
        val created = orders(s, "2").single()
        assertEquals(pay.payOrderVM.orderId, created.order_id)
        assertEquals("37.60", created.pay_price)
        assertEquals("李四", created.receive_name)
        assertEquals(listOf("112-20"), cartSkus(s))
    }

    @Test
    fun walletPayRefusesAWrongPasswordThenPaysAndTheResultPageLinksOn() {
        val s = TestBackend.signIn(payPassword = "246810", balance = "100.00")
        val pay = payOrder(s)
        Ui.click(pay.findViewById(R.id.btnSure))
        // A wrong pay password is refused, and 100.00 stays in the wallet.
        typePayPassword("111111")
        Ui.idleUntil("refusal") { Ui.lastToast() == "支付密码错误" }
        assertEquals("100.00", balance(s))

        Ui.click(pay.findViewById(R.id.btnSure))
        typePayPassword("246810")
        Ui.idleUntil("paid") { shadowOf(pay).peekNextStartedActivity() != null }
        assertEquals("支付成功", Ui.lastToast())
        // The right password pays 19.90 out of 100.00, leaving 80.10, and the order moves to
        // status 3.
        assertEquals("80.10", balance(s))
        assertEquals(pay.payOrderVM.orderId, orders(s, "3").single().order_id)

        val done = StoreUi.next(pay, PayCompleteActivity::class.java)
        assertEquals("￥19.90", text(done, R.id.orderPrice))
        Ui.click(done.findViewById(R.id.lookOrderList))
        assertEquals(StoreOrderActivity::class.java.name, Ui.nextStarted(done)!!.component!!.className)
        // backStoreList finishes both the result page and the pay screen beneath it.
        Ui.click(done.findViewById(R.id.backStoreList))
        assertTrue(pay.isFinishing && done.isFinishing)
    }

    @Test
    fun walletPayWithoutPayPasswordLeadsToSettingOneAndWechatPayStaysUnpaid() {
        val s = TestBackend.signIn(balance = "100.00")
        val pay = payOrder(s)
        Ui.click(pay.findViewById(R.id.btnSure))
        // Without a pay password, wallet pay toasts a request to set one and starts
        // ChangePayPwdActivity.
        Ui.idleUntil("asked to set one") { Ui.lastToast() == "请先设置支付密码" }
        assertEquals(ChangePayPwdActivity::class.java.name, Ui.nextStarted(pay)!!.component!!.className)

        Ui.click(pay.findViewById(R.id.wechatPay))
        assertTrue(pay.findViewById<ImageView>(R.id.wechaCheck).isSelected)
        Ui.click(pay.findViewById(R.id.btnSure))
        // Posting the order id to PayOrderVM.wechatSmallApplicationPay reports the WeChat step as
        // returned. The order is still unpaid, so the app toasts 支付失败 and starts no result page.
        // The order stays under status 2, and the balance stays at 100.00.
        PayOrderVM.wechatSmallApplicationPay.value = pay.payOrderVM.orderId
        Ui.idleUntil("unpaid") { Ui.lastToast() == "支付失败" }
        assertNull(Ui.nextStarted(pay))
        assertEquals(pay.payOrderVM.orderId, orders(s, "2").single().order_id)
        assertEquals("100.00", balance(s))
    }

    @Test
    fun adoptionOrdersPayThroughTheirOwnEndpointAndTheResultLeadsToTheFarmTab() {
        val s = TestBackend.signIn(payPassword = "246810", balance = "500.00")
        val address = StoreUi.address(s, "张三").toString()
        val id = StoreUi.ok { StoreUi.api.adoptedCreateOrder(s.userId, s.token, StoreUi.goods("203-1" to 1), address) }.order_id
        // The last starter argument 2 matches the orderType the adoption flow reaches in FarmTest.
        // Payment then goes through the adoption endpoint, and 500.00 less 299.00 leaves 201.00.
        val pay = StoreUi.start(PayOrderActivity::class.java) { PayOrderActivity.starter(it, id, "299.00", 2) }
        Ui.click(pay.findViewById(R.id.btnSure))
        typePayPassword("246810")
        Ui.idleUntil("paid") { shadowOf(pay).peekNextStartedActivity() != null }
        assertEquals("201.00", balance(s))
        // The paid state is read from the adoption order's own detail endpoint, where order_status
        // becomes 2.
        assertEquals(2, StoreUi.ok { StoreUi.api.getAdoptedOrderDetail(s.userId, s.token, id) }.order_status)

        val done = StoreUi.next(pay, PayCompleteActivity::class.java)
        Ui.click(done.findViewById(R.id.lookOrderList))
        assertEquals(MainActivity::class.java.name, Ui.nextStarted(done)!!.component!!.className)
        // For an adoption, lookOrderList starts MainActivity and sets MeVM.entryFarmsList to 1.
        assertEquals(1, MeVM.entryFarmsList.value)
    }
}
