/*
 * Robolectric tests of the farm tab and the adoption flow, on a 360×800 dp screen against
 * TestBackend. The farm tab test calls the fragment's private location listener to show how a
 * located city picks a category page. The adoption tests go from the goods detail through the spec
 * dialog to the order preview, the agreement and the pay screen. Each screen is launched from the
 * intent the previous one started.
 */
package com.bravavan.farmer100k.store

import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.TestBackend
import com.bravavan.farmer100k.Ui
import com.bravavan.farmer100k.farmer.ui.FarmerFragment
import com.bravavan.farmer100k.home.ui.FarmerDetailsActivity
import com.bravavan.farmer100k.home.ui.MainActivity
import com.bravavan.farmer100k.store.data.MyAddressRsp
import com.bravavan.farmer100k.store.ui.AdoptedGoodsDetailActivity
import com.bravavan.farmer100k.store.ui.AdoptedSureOrderActivity
import com.bravavan.farmer100k.store.ui.PayOrderActivity
import com.bravavan.farmer100k.store.ui.SubscriptionAgreementActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class FarmTest {
    @Before
    fun backend() {
        TestBackend.start()
    }

    @Test
    fun farmTabOpensOnTheLocatedCitysFarmsAndARowOpensTheAdoption() {
        val main = Ui.launch(MainActivity::class.java)
        Ui.click(main.findViewById(R.id.menu_order))
        val farm = main.supportFragmentManager.fragments.filterIsInstance<FarmerFragment>().single()
        // The categories 精选, 成都, 昆明 and 北京 each become one pager page, in that order.
        Ui.idleUntil("farm categories") { listOf("精选", "成都", "昆明", "北京").all { Ui.viewWithText(farm.requireView(), it) != null } }
        val pager = farm.requireView().findViewById<ViewPager>(R.id.viewpager)
        // Returns the view of the fragment at the pager's current position, so the checks always
        // read the visible category.
        fun page() = (pager.adapter as FragmentStatePagerAdapter).getItem(pager.currentItem).requireView()
        assertEquals(0, pager.currentItem)
        Ui.idleUntil("hot adoptions") { Ui.texts(page()).containsAll(listOf("认养一棵水蜜桃树", "认养一分高原菜地", "认养一棵平谷桃树")) }

        // mLocationListener is private, so it is read by reflection. Reporting city 昆明市 moves the
        // pager to page 2, the 昆明 category, although the located name ends in 市.
        val location = FarmerFragment::class.java.getDeclaredField("mLocationListener").apply { isAccessible = true }
        (location.get(farm) as AMapLocationListener).onLocationChanged(AMapLocation("lbs").apply { city = "昆明市" })
        assertEquals(2, pager.currentItem)
        Ui.idleUntil("Kunming farms") { Ui.texts(page()).containsAll(listOf("认养一分高原菜地", "认养一亩玫瑰花田")) }
        assertFalse(Ui.texts(page()).contains("认养一棵水蜜桃树"))
        StoreUi.tap(StoreUi.row(StoreUi.list(page()), "认养一亩玫瑰花田"))
        // Tapping the 玫瑰花田 row starts the adoption detail with goodsId 204.
        assertEquals("204", StoreUi.next(main, AdoptedGoodsDetailActivity::class.java).intent.getStringExtra("goodsId"))

        // A second lazyLoad must not add pages again, so the count stays at four.
        farm.lazyLoad()
        Ui.settle()
        assertEquals("a page per category, once", 4, pager.adapter!!.count)
    }

    @Test
    fun anAddressPickedBeforeTheAdoptionOrderLoadsIsTaken() {
        TestBackend.signIn()
        val detail = StoreUi.start(AdoptedGoodsDetailActivity::class.java) { AdoptedGoodsDetailActivity.starter(it, "201") }
        Ui.idleUntil("detail") { Ui.shows(detail, "认养一棵水蜜桃树") && detail.goodsDetailVM.skuSpecsDetailData.value != null }
        Ui.click(detail.findViewById(R.id.nowBuy))
        StoreUi.tap(StoreUi.dialog(), "5棵")
        // The order screen is started inside TestBackend.offline, so its own loading does not
        // succeed. Then an address is set through the view model, and its id 7 must be kept.
        val order = TestBackend.offline {
            Ui.click(StoreUi.dialog().findViewById(R.id.btnSure))
            StoreUi.next(detail, AdoptedSureOrderActivity::class.java).also { Ui.settle() }
        }
        order.adoptedSureOrderVM.updateAddressInfo(MyAddressRsp(id = 7, name = "李四"))
        assertEquals(7, order.adoptedSureOrderVM.address_id)
    }

    @Test
    fun adoptionDetailLeadsToItsFarmAndAgreementAndPlacesTheOrder() {
        val s = TestBackend.signIn()
        StoreUi.address(s, "张三")
        val detail = StoreUi.start(AdoptedGoodsDetailActivity::class.java) { AdoptedGoodsDetailActivity.starter(it, "201") }
        Ui.idleUntil("detail") { Ui.shows(detail, "认养一棵水蜜桃树") && detail.goodsDetailVM.skuSpecsDetailData.value != null }
        // The detail shows term 180 and reward 20.0 per share. Its HTML body, read back with
        // StoreUi.html, holds the care terms.
        assertEquals("180", detail.findViewById<TextView>(R.id.goodTerm).text.toString())
        assertEquals("20.0金豆/份", detail.findViewById<TextView>(R.id.goodReward).text.toString())
        assertTrue(StoreUi.html(detail.window.decorView)!!.contains("认养期内果树由农场代管"))
        Ui.click(detail.findViewById(R.id.goodStore))
        val farm = Ui.nextStarted(detail)!!
        assertEquals(FarmerDetailsActivity::class.java.name, farm.component!!.className)
        assertEquals("1", farm.getStringExtra("farmsId"))

        Ui.click(detail.findViewById(R.id.nowBuy))
        // Choosing 5棵 in the spec dialog before confirming gives the ￥1899.00 preview below.
        StoreUi.tap(StoreUi.dialog(), "5棵")
        Ui.click(StoreUi.dialog().findViewById(R.id.btnSure))
        val order = StoreUi.next(detail, AdoptedSureOrderActivity::class.java)
        Ui.idleUntil("preview") { Ui.shows(order, "张三") }
        assertEquals("￥1899.00", order.findViewById<TextView>(R.id.goodPrice).text.toString())

        val hint = order.findViewById<TextView>(R.id.hintText)
        (hint.text as Spanned).getSpans(0, hint.text.length, ClickableSpan::class.java).single().onClick(hint)
        val agreement = StoreUi.next(order, SubscriptionAgreementActivity::class.java)
        assertTrue(StoreUi.html(agreement.window.decorView)!!.contains("认养周期180天"))

        Ui.click(order.findViewById(R.id.commitOrder))
        Ui.idleUntil("order created") { shadowOf(order).peekNextStartedActivity() != null }
        val pay = StoreUi.next(order, PayOrderActivity::class.java)
        // Adoption orders reach the pay screen with orderType 2, price 1899.00 and an order id
        // starting with A.
        assertEquals(2, pay.payOrderVM.orderType)
        assertEquals("1899.00", pay.payOrderVM.orderPrice)
        assertTrue(pay.payOrderVM.orderId!!.startsWith("A"))
    }
}
