/*
 * Robolectric tests of the wallet screens reached from the me tab, run against TestBackend, which
 * @Before starts before each test. Each test first builds its account state through ShopData's API
 * calls. It then launches screens with Ui and waits with Ui.idleUntil for their asynchronous
 * loads. Finally it checks both what is shown and, through the API again, what the server now
 * holds. Screens are chained by launching the intent the previous one recorded, since Robolectric
 * only records started activities. One test moves the server clock and puts it back in a finally
 * block.
 */
package com.bravavan.farmer100k.me

import android.app.Activity
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.FrameLayout
import android.widget.EditText
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.TestBackend
import com.bravavan.farmer100k.Ui
import com.bravavan.farmer100k.common.http.api.ServiceFactory
import com.bravavan.farmer100k.home.ui.MainActivity
import com.bravavan.farmer100k.me.data.WalletDetailsRsp
import com.bravavan.farmer100k.me.dialog.AddBankCardHintDialog
import com.bravavan.farmer100k.me.ui.AddBankCardActivity
import com.bravavan.farmer100k.me.ui.BeanListActivity
import com.bravavan.farmer100k.me.ui.BusinessDetailsActivity
import com.bravavan.farmer100k.me.ui.MeFragment
import com.bravavan.farmer100k.me.ui.MyWalletActivity
import com.bravavan.farmer100k.me.ui.RechargeCompleteActivity
import com.bravavan.farmer100k.me.ui.WalletDetailsActivity
import com.bravavan.farmer100k.me.ui.WalletRechargeActivity
import com.bravavan.farmer100k.me.ui.WalletRewardActivity
import com.bravavan.farmer100k.me.ui.WalletWithdrawActivity
import com.bravavan.farmer100k.me.ui.WithdrawalRecordActivity
import com.bravavan.farmer100k.me.viewholder.WalletDetailsItemHolder
import com.bravavan.farmer100k.me.vm.MeVM
import com.bravavan.farmer100k.store.vm.PayOrderVM
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jude.easyrecyclerview.EasyRecyclerView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.time.Clock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WalletTest {
    @Before
    fun backend() {
        TestBackend.start()
    }

    /**
     * Reads a TextView's text by id; findViewById is not null-checked here, so a missing view
     * fails with an exception rather than giving an empty string.
     */
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun profileShowsTheServedAccountAndReloadsOnRefreshAndAfterSettings() {
        // The served balance "88.50" is expected on screen as "88.5", so the profile drops the
        // trailing zero of the amount.
        val s = TestBackend.signIn(balance = "88.50")
        val api = ServiceFactory.apiService
        runBlocking { api.setNickName(s.userId, s.token, "桃园阿福", "种桃人") }
        val main = Ui.launch(MainActivity::class.java)
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.menu_me
        Ui.idleUntil("profile") { Ui.shows(main, "桃园阿福") }
        assertEquals("88.5", text(main, R.id.userAmount))
        assertEquals("种桃人", text(main, R.id.userSignature))

        // The nickname changes on the server only. The next steps check that a refresh, and later
        // the settings signal, fetch it again.
        runBlocking { api.setNickName(s.userId, s.token, "桃园阿贵", "种桃人") }
        val me = main.supportFragmentManager.fragments.filterIsInstance<MeFragment>().first()
        val swipe = me.requireView().findViewById<SwipeRefreshLayout>(R.id.swipe)
        // SwipeRefreshLayout keeps its listener in the private field mListener. Calling its
        // onRefresh directly has the effect of a finished pull gesture without faking touch
        // events.
        SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe).let { (it as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
        Ui.idleUntil("refreshed") { Ui.shows(main, "桃园阿贵") }

        runBlocking { api.setNickName(s.userId, s.token, "桃园阿贵", "也种梨") }
        // Posting to MeVM.updateUserInfo, with no refresh at all, must be enough for the me tab to
        // load the new signature.
        MeVM.updateUserInfo.value = 1
        Ui.idleUntil("reloaded") { Ui.shows(main, "也种梨") }
    }

    @Test
    fun walletShowsBalanceAndBeansLeftByAPaidOrder() {
        val s = TestBackend.signIn(payPassword = "135790", balance = "300.00")
        // Paying order 104-2.5-P from a 300.00 balance leaves 250.10, so that order costs 49.90.
        // It also credits the 3 gold and 5 silver beans checked below.
        ShopData.pay(s, ShopData.order(s, ShopData.address(s), "104-2.5-P"), "135790")
        // fromMe gives the intent the me tab started for R.id.myWallet once the profile text 农友
        // shows, so the wallet is launched as the app asked for it.
        val wallet = Ui.launch(MyWalletActivity::class.java, ShopData.fromMe(R.id.myWallet, "农友"))
        Ui.idleUntil("wallet") { text(wallet, R.id.walletBalance) == "250.10" }
        assertEquals("3", text(wallet, R.id.walletGoldBean))
        assertEquals("5", text(wallet, R.id.walletSilverBean))
    }

    @Test
    fun topUpByWeChatStaysUnpaidAndOpensTheResultPage() {
        val s = TestBackend.signIn(balance = "10.00")
        val recharge = ShopData.open(Ui.launch(MyWalletActivity::class.java), R.id.walletRecharge, WalletRechargeActivity::class.java)
        val sure = recharge.findViewById<TextView>(R.id.btnSure)
        // An empty amount must leave the confirm button disabled; typing 50 enables it again.
        recharge.findViewById<EditText>(R.id.inputMoney).setText("")
        assertFalse(sure.isEnabled)
        recharge.findViewById<EditText>(R.id.inputMoney).setText("50")
        Ui.click(sure)
        // The click only creates a recharge order. The wait is for the view model to hold that
        // order, not for any payment.
        Ui.idleUntil("recharge order") { recharge.myWalletVM.rechargeOrderData.value != null }

        // Posting the order id to PayOrderVM.wechatSmallApplicationPay tells the app the WeChat
        // mini-program pay step has returned. Nothing was paid, so the app toasts 支付失败 and the
        // server keeps the balance at 10.00.
        PayOrderVM.wechatSmallApplicationPay.value = recharge.myWalletVM.rechargeOrderData.value!!.order_id
        Ui.idleUntil("pay result") { Ui.lastToast() == "支付失败" }
        assertEquals("10.00", ShopData.balance(s))
        // The result page still opens after the failure and shows the requested 50 as ￥50.
        val complete = Ui.launch(RechargeCompleteActivity::class.java, Ui.nextStarted(recharge))
        assertEquals("￥50", text(complete, R.id.orderPrice))
        Ui.click(complete.findViewById(R.id.lookOrderList))
        assertEquals(WalletDetailsActivity::class.java.name, Ui.nextStarted(complete)!!.component!!.className)
        // backStoreList closes only the result page; the recharge screen beneath it stays open.
        Ui.click(complete.findViewById(R.id.backStoreList))
        assertTrue(complete.isFinishing)
        assertFalse(recharge.isFinishing)
    }

    @Test
    fun withdrawalChecksTheLimitThenMovesAmountAndFeeWithThePayPassword() {
        val s = TestBackend.signIn(password = "abc123", payPassword = "135790", balance = "200.00")
        // card certifies the account with login password abc123 and adds a card ending in 7890,
        // which the withdraw screen shows masked in groups of four.
        ShopData.card(s, "abc123")
        val wallet = Ui.launch(MyWalletActivity::class.java, ShopData.fromMe(R.id.myWallet, "农友"))
        val withdraw = ShopData.open(wallet, R.id.withdrawBox, WalletWithdrawActivity::class.java)
        Ui.idleUntil("card") { text(withdraw, R.id.bankNo) == "**** **** **** **** 7890" }
        val input = withdraw.findViewById<EditText>(R.id.inputMoney)
        // 199 is below the 200.00 balance yet is refused, so the limit check counts more than the
        // bare amount.
        input.setText("199")
        Ui.click(withdraw.findViewById(R.id.btnSure))
        assertEquals("提现的金额超出收益", Ui.lastToast())

        // For 100 the fee line shows 1.00. After the pay password is typed, the server takes 100
        // plus 1.00, leaving 200 − 101 = 99.00, which both the screen and the API report.
        input.setText("100")
        assertEquals("1.00", text(withdraw, R.id.tips))
        Ui.click(withdraw.findViewById(R.id.btnSure))
        ShopData.typePayPassword("135790")
        Ui.idleUntil("withdrawn") { Ui.lastToast() == "提现成功" }
        assertEquals("当前收益金额为99.00元", text(withdraw, R.id.userProfit))
        assertEquals("99.00", ShopData.balance(s))
    }

    @Test
    fun withdrawalNeedsACardAndTheRightPayPassword() {
        val s = TestBackend.signIn(password = "abc123", payPassword = "135790", balance = "50.00")
        val wallet = Ui.launch(MyWalletActivity::class.java, ShopData.fromMe(R.id.myWallet, "农友"))
        Ui.click(wallet.findViewById(R.id.withdrawBox))
        // buildActivity keeps the lifecycle controller, so the screen can be paused and resumed
        // later to make it load the card again.
        val screen = Robolectric.buildActivity(WalletWithdrawActivity::class.java, Ui.nextStarted(wallet)).setup()
        val withdraw = screen.get()
        // With no card on the account, the withdraw screen shows AddBankCardHintDialog. Confirming
        // the dialog must start AddBankCardActivity.
        Ui.idleUntil("hint") { (ShopData.dialog() as? AddBankCardHintDialog)?.isShowing == true }
        ShopData.clickIn(ShopData.dialog(), "确定")
        assertEquals(AddBankCardActivity::class.java.name, Ui.nextStarted(withdraw)!!.component!!.className)

        // The card is added through the API rather than the add-card screen, so only the pause and
        // resume can bring it onto the open withdraw screen.
        ShopData.card(s, "abc123")
        screen.pause().resume()
        Ui.idleUntil("card") { text(withdraw, R.id.bankNo).endsWith("7890") }
        withdraw.findViewById<EditText>(R.id.inputMoney).setText("10")
        Ui.click(withdraw.findViewById(R.id.btnSure))
        // A wrong pay password is refused by the server, and the 50.00 balance stays untouched.
        ShopData.typePayPassword("111111")
        Ui.idleUntil("refused") { Ui.lastToast() == "支付密码错误" }
        assertEquals("50.00", ShopData.balance(s))
    }

    @Test
    fun withdrawalHistoryIsPaged() {
        val s = TestBackend.signIn(password = "abc123", payPassword = "135790", balance = "100.00")
        // The eleven withdrawals are 1.01, 2.02 … 11.11, because "%d.%02d" formats the same number
        // twice. The earliest entry's 1.00 text is expected only after a second page loads.
        val card = ShopData.card(s, "abc123")
        (1..11).forEach { ShopData.withdraw(s, "%d.%02d".format(it, it), "135790", card) }
        val records = ShopData.open(Ui.launch(WalletWithdrawActivity::class.java), R.id.recordText, WithdrawalRecordActivity::class.java)
        Ui.idleUntil("first page") { Ui.texts(records).contains("11.00") }
        assertFalse(Ui.texts(records).contains("1.00"))
        assertTrue(Ui.shows(records, "审核中"))
        // scrollToEnd brings the load-more footer into view, which asks for the next page.
        ShopData.scrollToEnd(records.findViewById(R.id.recyclerView))
        Ui.idleUntil("second page") { Ui.texts(records).contains("1.00") }
    }

    @Test
    fun walletTransactionsArePagedAndOpenTheBill() {
        val s = TestBackend.signIn(password = "abc123", payPassword = "135790", balance = "100.00")
        // One paid 103-2.5KG order is followed by ten 1.01 withdrawals. The ten withdrawal rows,
        // shown as -1.01, fill the first page and push the order's row onto the second.
        val orderId = ShopData.order(s, ShopData.address(s))
        ShopData.pay(s, orderId, "135790")
        val card = ShopData.card(s, "abc123")
        (1..10).forEach { ShopData.withdraw(s, "1.01", "135790", card) }
        val bills = ShopData.open(Ui.launch(MyWalletActivity::class.java), R.id.walletDetails, WalletDetailsActivity::class.java)
        Ui.idleUntil("first page") { Ui.texts(bills).contains("-1.01") }
        assertFalse(Ui.shows(bills, "紫皮洋葱"))
        ShopData.scrollToEnd(bills.findViewById(R.id.recyclerView))
        Ui.idleUntil("second page") { Ui.shows(bills, "紫皮洋葱") }

        val name = Ui.viewWithText(bills.window.decorView, "紫皮洋葱")!!
        // The click goes to the nearest ancestor with id goodBox, found by walking parents up from
        // the TextView showing the goods name.
        Ui.click(generateSequence(name) { it.parent as? View }.first { it.id == R.id.goodBox })
        val bill = Ui.launch(BusinessDetailsActivity::class.java, Ui.nextStarted(bills))
        // The bill is matched by order id. It must show ￥+19.90, state 未发货 and type 余额 for this
        // balance-paid, unshipped order.
        Ui.idleUntil("bill") { text(bill, R.id.businessNo) == orderId }
        assertEquals("￥+19.90", text(bill, R.id.goodMoney))
        assertEquals("未发货", text(bill, R.id.businessState))
        assertEquals("余额", text(bill, R.id.businessType))
    }

    @Test
    fun goldAndSilverBeanLedgersListTheirOwnBeans() {
        val s = TestBackend.signIn(payPassword = "135790", balance = "300.00")
        val address = ShopData.address(s)
        // Order 104-2.5-P credits 3 gold and 5 silver beans, as walletShowsBalance checks. The
        // gold list must therefore hold +3 and +1 but not the +5 that belongs to silver.
        ShopData.pay(s, ShopData.order(s, address, "104-2.5-P"), "135790")
        ShopData.pay(s, ShopData.order(s, address, "101-500G"), "135790")
        val wallet = Ui.launch(MyWalletActivity::class.java)
        val gold = ShopData.open(wallet, R.id.goldBean, BeanListActivity::class.java)
        Ui.idleUntil("gold") { Ui.texts(gold).containsAll(listOf("+ 3", "+ 1")) }
        assertFalse(Ui.texts(gold).contains("+ 5"))
        // Both ledgers open the same BeanListActivity from different buttons, so only the started
        // intent decides which beans it lists.
        val silver = ShopData.open(wallet, R.id.silverBean, BeanListActivity::class.java)
        Ui.idleUntil("silver") { Ui.texts(silver).containsAll(listOf("+ 5", "+ 2")) }
    }

    @Test
    fun weeklyRewardListsTheBonusesOfSettledAdoptions() {
        val s = TestBackend.signIn(payPassword = "135790", balance = "500.00")
        val address = ShopData.address(s)
        ShopData.payAdopted(s, ShopData.adopt(s, address, "203-1"), "135790")
        ShopData.payAdopted(s, ShopData.adopt(s, address, "202-1"), "135790")
        val server = TestBackend.server
        try {
            // Moving the server clock 400 days ahead settles both adoptions, so the bonuses +20.00
            // and +12.00 appear. The finally block restores the real clock on the shared server
            // even when the wait fails.
            server.clock = Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(400))
            val reward = ShopData.open(Ui.launch(MyWalletActivity::class.java), R.id.weekReward, WalletRewardActivity::class.java)
            Ui.idleUntil("bonuses") { Ui.texts(reward).containsAll(listOf("+20.00", "+12.00")) }
        } finally {
            server.clock = Clock.systemDefaultZone()
        }
    }

    @Test
    fun aFailedLoadThenAnEmptyOneShowsTheNoRecordsHint() {
        TestBackend.signIn()
        // Each pair is a screen and the empty hint that screen must show once a load returns no
        // records.
        for ((cls, hint) in listOf(WithdrawalRecordActivity::class.java to "暂无相关的提现记录", WalletRewardActivity::class.java to "暂无相关的记录")) {
            // Inside TestBackend.offline the first load fails and the screen shows the network
            // error string. The block returns the launched activity for use afterwards.
            val screen = TestBackend.offline {
                Ui.launch(cls).also { s -> Ui.idleUntil("error") { Ui.shows(s, s.getString(R.string.xl_network_happen_error)) } }
            }
            // Once outside offline, tapping the empty view retries the load. It now returns no
            // records, so the hint must replace the error text.
            Ui.click(screen.findViewById<EasyRecyclerView>(R.id.recyclerView).emptyView)
            Ui.idleUntil("no records on ${cls.simpleName}") { Ui.shows(screen, hint) }
            assertFalse(Ui.shows(screen, screen.getString(R.string.xl_network_happen_error)))
        }
    }

    @Test
    fun aFailedLaterPageKeepsItsErrorUntilTappedThenLoadsThatPage() {
        val s = TestBackend.signIn(payPassword = "135790", balance = "500.00")
        val address = ShopData.address(s)
        // Eleven paid 102-2 orders give eleven gold entries. The first page holds ten, and the
        // eleventh needs a second page.
        repeat(11) { ShopData.pay(s, ShopData.order(s, address, "102-2"), "135790") }
        val gold = Ui.launch(BeanListActivity::class.java)
        Ui.idleUntil("first page") { gold.adapter.count == 10 }
        // Toasts are counted from this point, so only those caused by the failed page load are
        // measured.
        val toasts = ShadowToast.shownToastCount()
        TestBackend.offline {
            ShopData.scrollToEnd(gold.findViewById(R.id.recyclerView))
            Ui.idleUntil("error footer") { Ui.shows(gold, "加载失败，点击重试") }
            // After another 500 ms, still exactly one toast shows that the failed page is not
            // retried on its own. The footer keeps its retry text meanwhile.
            Ui.settle(500)
            assertEquals("one failed request", 1, ShadowToast.shownToastCount() - toasts)
            assertTrue(Ui.shows(gold, "加载失败，点击重试"))
        }
        // Back online, tapping the footer's holder asks for the same page again, which takes the
        // count from 10 to 11.
        SettingsUi.clickHolder(Ui.viewWithText(gold.window.decorView, "加载失败，点击重试")!!)
        Ui.idleUntil("second page") { gold.adapter.count == 11 }
    }

    @Test
    fun aRecycledBillRowWithoutGoodsShowsThePlaceholder() {
        // The holder is built on a bare themed FrameLayout outside any list. It is then bound
        // twice to act like a recycled row.
        val holder = WalletDetailsItemHolder(FrameLayout(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)))
        val image = holder.itemView.findViewById<android.widget.ImageView>(R.id.goodImg)
        holder.setData(WalletDetailsRsp.Details(title = "购物", goods_info = listOf(WalletDetailsRsp.GoodsInfo(first_image = "http://127.0.0.1/a.png", title = "紫皮洋葱"))))
        holder.setData(WalletDetailsRsp.Details(title = "充值", goods_info = listOf()))
        // Binding a row without goods must clear the image left by the earlier row, leaving no
        // model. It must also show the title 充值 as the name.
        assertNull(SettingsUi.imageModel(image))
        assertEquals("充值", holder.itemView.findViewById<TextView>(R.id.goodName).text.toString())
    }
}
