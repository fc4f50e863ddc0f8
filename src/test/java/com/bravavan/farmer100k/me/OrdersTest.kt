/*
 * Tests the shop and farm order screens reached from the me tab, with orders set up directly on
 * TestBackend through ShopData before any screen opens. tab selects a status page of
 * StoreOrderActivity's pager and finds that page's fragment by its type_id argument. confirm
 * clicks a row button and then the confirm text in the dialog it opens. pay presses the pay
 * button, types the password and waits for PayCompleteActivity to be started. The last test builds
 * a StoreOrderItemHolder on its own to check a row rebound to a different order.
 */
package com.bravavan.farmer100k.me

import android.app.Activity
import android.content.Intent
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.TestBackend
import com.bravavan.farmer100k.Ui
import com.bravavan.farmer100k.farmer.ui.FarmerOrderDetailsActivity
import com.bravavan.farmer100k.home.ui.MainActivity
import com.bravavan.farmer100k.me.data.StoreOrderListRsp
import com.bravavan.farmer100k.me.ui.MyFarmOrderActivity
import com.bravavan.farmer100k.me.ui.StoreOrderActivity
import com.bravavan.farmer100k.me.ui.StoreOrderListFragment
import com.bravavan.farmer100k.me.viewholder.StoreOrderItemHolder
import com.bravavan.farmer100k.store.ui.AdoptedGoodsDetailActivity
import com.bravavan.farmer100k.store.ui.PayCompleteActivity
import com.bravavan.farmer100k.store.ui.PayOrderActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.time.Clock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OrdersTest {
    @Before
    fun backend() {
        TestBackend.start()
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** The page of status tab [index] (0 全部 … 4 已完成), selected. */
    private fun tab(orders: StoreOrderActivity, index: Int): View {
        // currentItem is set directly, and settle runs before the fragment lookup.
        orders.findViewById<ViewPager>(R.id.viewpager).currentItem = index
        Ui.settle(50)
        // type_id is the page index plus one, so index 2 looks for the fragment whose type_id is
        // "3".
        return orders.supportFragmentManager.fragments.filterIsInstance<StoreOrderListFragment>()
            .first { it.arguments?.getString("type_id") == (index + 1).toString() }.requireView()
    }

    private fun confirm(row: View, button: Int) {
        Ui.click(row.findViewById(button))
        ShopData.clickIn(ShopData.dialog(), "确定")
    }

    private fun pay(pay: PayOrderActivity, password: String) {
        Ui.click(pay.findViewById(R.id.btnSure))
        ShopData.typePayPassword(password)
        Ui.idleUntil("paid") { Ui.nextStarted(pay)?.component?.className == PayCompleteActivity::class.java.name }
    }

    @Test
    @Config(qualifiers = "h1200dp")
    fun shopOrdersAreListedByStatusAndAnUnpaidOneIsCancelledThenDeleted() {
        val s = TestBackend.signIn(payPassword = "135790", balance = "200.00")
        val address = ShopData.address(s)
        // Of the three orders, the first two stay unpaid and the third is paid. The all page lists
        // all three, while each status page holds only its own.
        ShopData.order(s, address, "103-2.5KG")
        ShopData.order(s, address, "106-12")
        ShopData.pay(s, ShopData.order(s, address, "112-20"), "135790")
        val orders = Ui.launch(StoreOrderActivity::class.java, ShopData.fromMe(R.id.storeOrder, "农友"))
        val all = tab(orders, 0)
        Ui.idleUntil("all orders") { Ui.texts(all).containsAll(listOf("紫皮洋葱", "平谷大桃", "咸鸭蛋")) }
        assertTrue(Ui.texts(ShopData.row(all, "咸鸭蛋")).contains("未发货"))

        // The unpaid order is cancelled first and then deleted, each step going through the
        // confirm dialog.
        confirm(ShopData.row(all, "紫皮洋葱"), R.id.cancelOrder)
        Ui.idleUntil("cancelled") { Ui.texts(ShopData.row(all, "紫皮洋葱")).contains("已取消") }
        confirm(ShopData.row(all, "紫皮洋葱"), R.id.deleteOrder)
        Ui.idleUntil("deleted") { !Ui.texts(all).contains("紫皮洋葱") }

        // The paid order must be absent from the to-pay page, and the unpaid one from the to-ship
        // page.
        val toPay = tab(orders, 1)
        Ui.idleUntil("to pay") { Ui.texts(toPay).contains("平谷大桃") }
        assertFalse(Ui.texts(toPay).contains("咸鸭蛋"))
        val toShip = tab(orders, 2)
        Ui.idleUntil("to ship") { Ui.texts(toShip).contains("咸鸭蛋") }
        assertFalse(Ui.texts(toShip).contains("平谷大桃"))
    }

    @Test
    fun shippedOrderIsReceivedAndUnpaidOneIsPaid() {
        val s = TestBackend.signIn(payPassword = "135790", balance = "200.00")
        val address = ShopData.address(s)
        val eggs = ShopData.order(s, address, "112-20")
        ShopData.pay(s, eggs, "135790")
        // shipOrder must report true, so the paid egg order is shipped on the server before the
        // screen opens.
        assertTrue(TestBackend.server.shipOrder(eggs))
        ShopData.order(s, address, "108-5KG")
        val orders = Ui.launch(StoreOrderActivity::class.java, ShopData.fromMe(R.id.storeOrder, "农友"))
        Ui.idleUntil("rice") { Ui.texts(tab(orders, 0)).contains("东北五常大米") }
        Ui.click(ShopData.row(tab(orders, 0), "东北五常大米").findViewById(R.id.payOrder))
        pay(Ui.launch(PayOrderActivity::class.java, Ui.nextStarted(orders)), "135790")
        // The balance is 81.10 after paying for both orders out of the 200.00 start.
        assertEquals("81.10", ShopData.balance(s))

        val toReceive = tab(orders, 3)
        Ui.idleUntil("shipped") { Ui.texts(toReceive).contains("咸鸭蛋") }
        assertTrue(Ui.texts(ShopData.row(toReceive, "咸鸭蛋")).contains("已发货"))
        confirm(ShopData.row(toReceive, "咸鸭蛋"), R.id.sureOrder)
        Ui.idleUntil("received") { !Ui.texts(toReceive).contains("咸鸭蛋") }
        val done = tab(orders, 4)
        Ui.idleUntil("done") { Ui.texts(done).contains("已收货") }
    }

    @Test
    fun farmOrdersArePagedAndTheirDetailsPayCancelAndBuyAgain() {
        val s = TestBackend.signIn(payPassword = "135790", balance = "500.00")
        val address = ShopData.address(s)
        // Eleven adoptions make two pages. The newest, ids[10], is on the first page, while the
        // oldest, ids[0], shows only after scrolling to the end.
        val ids = (1..11).map { ShopData.adopt(s, address, "202-1") }
        val list = Ui.launch(MyFarmOrderActivity::class.java, ShopData.fromMe(R.id.myFarmer, "农友"))
        Ui.idleUntil("first page") { Ui.shows(list, ids[10]) }
        assertFalse(Ui.shows(list, ids[0]))
        ShopData.scrollToEnd(list.findViewById(R.id.recyclerView))
        Ui.idleUntil("second page") { Ui.shows(list, ids[0]) }

        // Scrolls to the end before looking for the row, opens its details, and waits for the
        // order number to match.
        fun details(id: String): FarmerOrderDetailsActivity {
            ShopData.scrollToEnd(list.findViewById(R.id.recyclerView))
            Ui.click(ShopData.row(list.window.decorView, id).findViewById(R.id.box))
            val d = Ui.launch(FarmerOrderDetailsActivity::class.java, Ui.nextStarted(list))
            Ui.idleUntil("details") { text(d, R.id.orderNo) == id }
            return d
        }
        val unpaid = details(ids[0])
        assertEquals("待支付", text(unpaid, R.id.orderState))
        Ui.click(unpaid.findViewById(R.id.nowBuy))
        pay(Ui.launch(PayOrderActivity::class.java, Ui.nextStarted(unpaid)), "135790")
        // details launches a new screen, so the state is read after payment rather than from the
        // screen opened before it.
        assertEquals("进行中", text(details(ids[0]), R.id.orderState))

        val cancelled = details(ids[1])
        Ui.click(cancelled.findViewById(R.id.cancelOrder))
        Ui.idleUntil("cancelled") { text(cancelled, R.id.orderState) == "已取消" }
        // After cancelling, the buy button must read as buy again and start the adopted goods
        // detail screen.
        assertEquals("再次购买", text(cancelled, R.id.nowBuy))
        Ui.click(cancelled.findViewById(R.id.nowBuy))
        assertEquals(AdoptedGoodsDetailActivity::class.java.name, Ui.nextStarted(cancelled)!!.component!!.className)
    }

    @Test
    fun aCompletedFarmOrderOffersBrowsingNotCancelling() {
        val s = TestBackend.signIn(payPassword = "135790", balance = "500.00")
        val id = ShopData.adopt(s, ShopData.address(s), "202-1")
        ShopData.payAdopted(s, id, "135790")
        val server = TestBackend.server
        try {
            // The server clock runs 400 days ahead for this check only, and finally sets it back.
            server.clock = Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(400))
            val intent = Intent(RuntimeEnvironment.getApplication(), FarmerOrderDetailsActivity::class.java).putExtra("orderId", id)
            val d = Ui.launch(FarmerOrderDetailsActivity::class.java, intent)
            Ui.idleUntil("completed") { text(d, R.id.orderState) == "已完成" }
            // On a completed order, the cancel button reads as browse more and starts MainActivity
            // instead of cancelling.
            assertEquals("浏览更多", text(d, R.id.cancelOrder))
            Ui.click(d.findViewById(R.id.cancelOrder))
            assertEquals(MainActivity::class.java.name, Ui.nextStarted(d)!!.component!!.className)
        } finally {
            server.clock = Clock.systemDefaultZone()
        }
    }

    @Test
    fun aRecycledOrderRowWithoutGoodsActsOnItsOwnOrder() {
        val acted = ArrayList<String>()
        // The holder is built on a bare FrameLayout with the app theme, outside any list or
        // activity. The listener records which order each callback receives.
        val holder = StoreOrderItemHolder(FrameLayout(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)),
            object : StoreOrderItemHolder.OrderOperationListener {
                override fun cancelOrder(order: StoreOrderListRsp.Details) { acted += "cancel ${order.order_id}" }
                override fun payOrder(order: StoreOrderListRsp.Details) { acted += "pay ${order.order_id}" }
                override fun deleteOrder(order: StoreOrderListRsp.Details) { acted += "delete ${order.order_id}" }
                override fun lookLogistics(order: StoreOrderListRsp.Details) {}
                override fun sureOrder(order: StoreOrderListRsp.Details) {}
            })
        val good = StoreOrderListRsp.Good(title = "平谷大桃", goods_num = "1", sale_price = "58.00")
        // Order A carries a good, and order B, bound next to the same holder, carries none.
        holder.setData(StoreOrderListRsp.Details(order_id = "A", order_status = 1, is_pay = 2, goods = listOf(good)))
        holder.setData(StoreOrderListRsp.Details(order_id = "B", order_status = 4))
        val row = holder.itemView
        assertEquals(View.GONE, row.findViewById<View>(R.id.cancelOrder).visibility)
        assertFalse(Ui.texts(row).contains("平谷大桃"))
        Ui.click(row.findViewById(R.id.deleteOrder))
        // Only delete fires, and it fires for B, not for the order bound first.
        assertEquals(listOf("delete B"), acted)
    }
}
