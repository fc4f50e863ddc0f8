/*
 * Robolectric tests that call the app's repositories directly against the test backend, with each
 * suspend call wrapped in runBlocking. They cover paged news, the response envelope on success and
 * failure, refused sessions and a wallet payment. Results are read through isSuccess, params,
 * getKMessage and getKData.
 */
package com.bravavan.farmer100k.common.http

import com.bravavan.farmer100k.TestBackend
import com.bravavan.farmer100k.account.data.AccountRepository
import com.bravavan.farmer100k.home.data.HomeRepository
import com.bravavan.farmer100k.me.data.MeRepository
import com.bravavan.farmer100k.store.data.StoreRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** ApiService, the envelope converter and the base-URL setting, through the repositories. */
@RunWith(RobolectricTestRunner::class)
class NetworkLayerTest {

    @Before
    fun startBackend() {
        TestBackend.start()
    }

    @Test
    fun pagedNewsComeFromTheConfiguredBaseUrl() = runBlocking {
        val first = HomeRepository().getNewList(1)
        val second = HomeRepository().getNewList(2)

        assertTrue(first.isSuccess())
        // Page 1 is full at 10 items and page 2 holds the remainder; with a count of 15, for
        // example, page 2 would hold 5.
        assertEquals(10, first.params.data.size)
        assertEquals(first.params.pageSize, first.params.data.size)
        // Item URLs are built from the base URL that TestBackend.start stored in the api.baseUrl
        // system property.
        assertTrue(first.params.data[0].url!!.startsWith(System.getProperty("api.baseUrl")!!))
        assertEquals(first.params.count - 10, second.params.data.size)
    }

    @Test
    fun failureKeepsCodeAndMessageWhateverItsParams() = runBlocking {
        val mobile = TestBackend.newMobile()
        val accounts = AccountRepository()
        // A type-1 code is requested, and that same code is then used to register.
        accounts.getSmsCode(mobile, 1, "sign", "ticket", "rand")
        val registered = accounts.register(mobile, TestBackend.server.lastSmsCode(mobile, 1)!!, "")

        // A made-up code must fail while still carrying its code and message, with no data.
        val wrongCode = accounts.login(mobile, 1, "000000x", "", "ticket", "rand")

        assertTrue(registered.isSuccess())
        assertTrue(registered.params.token.isNotEmpty())
        assertFalse(wrongCode.isSuccess())
        assertTrue(wrongCode.code != 200)
        assertEquals("验证码已失效，请重新获取", wrongCode.getKMessage())
        assertNull(wrongCode.getKData())
    }

    @Test
    fun unknownSessionAnswersTheLoginMessage() = runBlocking {
        val session = TestBackend.signIn()

        // One appended character turns the token into one the server does not know.
        val answer = MeRepository().getUserData(session.userId, session.token + "x")

        assertFalse(answer.isSuccess())
        assertEquals("您还没有登录，请登录", answer.getKMessage())
    }

    @Test
    fun walletPaymentMovesMoneyAndOrderStatus() = runBlocking {
        val s = TestBackend.signIn(payPassword = "123456", balance = "100.00")
        val store = StoreRepository()
        val me = MeRepository()
        store.addAddressInfo(s.userId, s.token, "张三", "13900000000", "510000", "510100", "510104", "春熙路1号", "1")
        // The address just added is read back, and its id is used for the order.
        val address = store.getMyAddressList(s.userId, s.token).params[0]
        val goods = """[{"productId":101,"systemSku":"101-1KG","productNum":2}]"""

        val order = store.createOrder(s.userId, s.token, goods, address.id.toString()).params.order_id
        // The wrong pay password is refused first, so the later correct payment must still
        // succeed.
        val wrongPassword = store.payOrder(s.userId, s.token, 1, order, "654321")
        val paid = store.payOrder(s.userId, s.token, 1, order, "123456")

        assertEquals("四川省成都市锦江区春熙路1号", address.all_address)
        assertEquals("支付密码错误", wrongPassword.getKMessage())
        assertTrue(paid.isSuccess())
        // 100.00 minus the order's 33.60 pay price leaves 66.40.
        assertEquals("66.40", me.getMyWallet(s.userId, s.token).params.amount)
        // Filtered by status "3", the list must hold exactly this order.
        val toShip = me.getStoreOrderList(s.userId, s.token, "3", 1).params.data
        assertEquals(listOf(order), toShip.map { it.order_id })
        assertEquals("33.60", toShip[0].pay_price)
    }
}
