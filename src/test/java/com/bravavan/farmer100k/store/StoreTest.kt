/*
 * Robolectric tests that drive the store screens against TestBackend and check what they show and
 * what they hand to the next screen. The store tab test covers categories, paging, and a failed
 * page load with its retry. The detail tests cover spec choice, buy-now, add-to-cart and the share
 * poster. Every test starts TestBackend first. Most tests reach the goods detail through the
 * detail helper, which waits until both the spec data and the goods name have loaded, because
 * later assertions and the spec dialog depend on both.
 */
package com.bravavan.farmer100k.store

import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.TestBackend
import com.bravavan.farmer100k.Ui
import com.bravavan.farmer100k.home.data.Banner
import com.bravavan.farmer100k.home.ui.MainActivity
import com.bravavan.farmer100k.store.ui.RetailGoodsDetailActivity
import com.bravavan.farmer100k.store.ui.ShopCartActivity
import com.bravavan.farmer100k.store.ui.StoreFragment
import com.bravavan.farmer100k.store.ui.SureOrderActivity
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.zhpan.bannerview.BannerViewPager
import common.base.util.Preference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StoreTest {
    /**
     * Runs before every test, so no screen is launched before TestBackend.start has been called.
     */
    @Before
    fun backend() {
        TestBackend.start()
    }

    /**
     * Opens the detail screen from a host activity through RetailGoodsDetailActivity.starter, as
     * another screen would. It then waits for both the spec data in goodsDetailVM and a non-empty
     * goods name, so that price, spec and poster assertions never read half-loaded views.
     */
    private fun detail(id: String): RetailGoodsDetailActivity {
        val detail = StoreUi.start(RetailGoodsDetailActivity::class.java) { RetailGoodsDetailActivity.starter(it, id) }
        Ui.idleUntil("detail and specs") { detail.goodsDetailVM.skuSpecsDetailData.value != null && detail.findViewById<TextView>(R.id.goodName).text.isNotEmpty() }
        return detail
    }

    /**
     * Reads the text of the TextView with this id under root; a missing view fails with a
     * NullPointerException rather than an assertion message.
     */
    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    @Test
    fun storeTabShowsCategoriesWithPagedGoodsAndARowOpensTheDetail() {
        val main = Ui.launch(MainActivity::class.java)
        Ui.click(main.findViewById(R.id.menu_store))
        // single() fails the test unless exactly one StoreFragment is attached after tapping the
        // store menu.
        val store = main.supportFragmentManager.fragments.filterIsInstance<StoreFragment>().single().requireView()
        // The tab order matters later: 全部 is index 0, 蔬菜 is 1 and 水果 is 2, which is why tapping 水果
        // must leave the pager on item 2.
        Ui.idleUntil("categories") { listOf("全部", "蔬菜", "水果", "粮油", "禽蛋").all { Ui.viewWithText(store, it) != null } }
        val pager = store.findViewById<ViewPager>(R.id.viewpager)
        // A local function rather than a value, so each call looks up the page for the pager's
        // current item, even after a tab switch.
        fun page() = (pager.adapter as FragmentStatePagerAdapter).getItem(pager.currentItem).requireView()
        val all = StoreUi.list(page())
        val rows = all.adapter as RecyclerArrayAdapter<*>
        // The first page holds 10 rows; after the retry the list grows to 12, so the second page
        // adds 2.
        Ui.idleUntil("first page") { rows.count == 10 }
        // The toast count is taken before going offline, so only toasts caused by the failed page
        // load are counted.
        val toasts = ShadowToast.shownToastCount()
        TestBackend.offline {
            // Scrolling to the last row asks for the next page, which fails while offline and
            // shows the retry footer.
            all.scrollToPosition(rows.itemCount - 1)
            Ui.idleUntil("error footer") { Ui.viewWithText(page(), "加载失败，点击重试") != null }
            // Waiting a little longer lets any repeated failure raise a second toast before the
            // count is checked, so the test asserts exactly one.
            Ui.settle(500)
            assertEquals("one failed request", 1, ShadowToast.shownToastCount() - toasts)
        }
        // The footer is tapped after the offline block, so the retried request succeeds.
        StoreUi.tap(page(), "加载失败，点击重试")
        Ui.idleUntil("second page") { rows.count == 12 }

        StoreUi.tap(store, "水果")
        assertEquals(2, pager.currentItem)
        Ui.idleUntil("fruit") { Ui.texts(page()).containsAll(listOf("龙泉水蜜桃", "双流枇杷", "平谷大桃")) }
        assertFalse(Ui.texts(page()).contains("有机小白菜"))
        // Tapping the row must start the detail screen for product 105.
        StoreUi.tap(StoreUi.row(StoreUi.list(page()), "双流枇杷"))
        assertEquals("105", StoreUi.next(main, RetailGoodsDetailActivity::class.java).intent.getStringExtra("productId"))
    }

    @Test
    fun detailShowsTheGoodsAndBuyNowOrdersTheSpecPicked() {
        TestBackend.signIn()
        val detail = detail("104")
        assertEquals("￥39.90", text(detail.window.decorView, R.id.goodPrice))
        assertEquals("龙泉水蜜桃", text(detail.window.decorView, R.id.goodName))
        assertEquals("赠送5银豆", text(detail.window.decorView, R.id.goodSilver))
        assertEquals("￥10.00", text(detail.window.decorView, R.id.goodFreight))
        assertEquals(3, detail.findViewById<BannerViewPager<Banner>>(R.id.banner_view).adapter!!.itemCount)
        assertTrue(StoreUi.html(detail.window.decorView)!!.contains("龙泉山水蜜桃"))

        // Pressing confirm before choosing a full spec must be refused with a toast.
        Ui.click(detail.findViewById(R.id.nowBuy))
        val dialog = StoreUi.dialog()
        Ui.click(dialog.findViewById(R.id.btnSure))
        assertEquals("请选择商品规格", Ui.lastToast())
        StoreUi.tap(dialog, "5kg")
        // With only 5kg chosen, goodType names the spec group still missing.
        assertEquals("请选择 包装 ", text(dialog, R.id.goodType))
        StoreUi.tap(dialog, "礼盒装")
        // Only the complete 5kg + 礼盒装 combination shows its own price and stock.
        assertEquals("79.90", text(dialog, R.id.goodPrice))
        assertEquals("剩余 3 箱", text(dialog, R.id.goodStock))
        // Per the assertion message, 5kg + 普通装 has no stock, so after this tap nothing is chosen
        // and confirm is refused again.
        StoreUi.tap(dialog, "普通装")
        Ui.click(dialog.findViewById(R.id.btnSure))
        assertEquals("a combination without stock is no choice", "请选择商品规格", Ui.lastToast())
        StoreUi.tap(dialog, "礼盒装")
        Ui.click(dialog.findViewById(R.id.btnSure))
        val order = StoreUi.next(detail, SureOrderActivity::class.java)
        // StoreUi.goods turns "104-5-L" to 1 into
        // [{"productId":104,"systemSku":"104-5-L","productNum":1}], the JSON the order screen
        // receives; is_cart 2 marks a buy-now order.
        assertEquals(StoreUi.goods("104-5-L" to 1), order.intent.getStringExtra("place_order_info"))
        assertEquals(2, order.intent.getIntExtra("is_cart", 0))
    }

    @Test
    fun addToCartPutsTheGoodsInTheCartWithinStock() {
        TestBackend.signIn()
        val detail = detail("104")
        Ui.click(detail.findViewById(R.id.joinShopCar))
        val dialog = StoreUi.dialog()
        StoreUi.tap(dialog, "5kg")
        StoreUi.tap(dialog, "礼盒装")
        // Three taps raise the quantity past the 3 in stock for 5kg + 礼盒装, so the backend refuses
        // it.
        repeat(3) { Ui.click(dialog.findViewById(R.id.addBtn)) }
        Ui.click(dialog.findViewById(R.id.btnSure))
        Ui.idleUntil("stock refusal") { Ui.lastToast() == "龙泉水蜜桃库存不足" }

        Ui.click(detail.findViewById(R.id.joinShopCar))
        // The dialog view found earlier is used again, so the same dialog is shown again with 礼盒装
        // still chosen; only the weight changes.
        StoreUi.tap(dialog, "2.5kg")
        // The quantity kept from the refused attempt, lowered by one, is what the cart must show:
        // 3.
        Ui.click(dialog.findViewById(R.id.cutBtn))
        Ui.click(dialog.findViewById(R.id.btnSure))
        Ui.idleUntil("added") { Ui.lastToast() == "加入购物车成功" }

        Ui.click(detail.findViewById(R.id.shopCartBox))
        val cart = StoreUi.next(detail, ShopCartActivity::class.java)
        Ui.idleUntil("cart") { Ui.shows(cart, "龙泉水蜜桃") }
        val row = StoreUi.row(StoreUi.list(cart.window.decorView), "龙泉水蜜桃")
        assertEquals("规格:2.5kg;礼盒装", text(row, R.id.skuType))
        assertEquals("3", text(row, R.id.quantityText))
    }

    @Test
    fun sharePosterCarriesTheInviteQrCodeAndIsSavedToTheGallery() {
        TestBackend.signIn()
        Ui.launch(MainActivity::class.java)
        // The invite code is written to preferences once MainActivity has loaded the signed-in
        // profile; the test waits for it so it can compare it with the QR link.
        val invite = Preference("user_invite_code", "")
        Ui.idleUntil("profile") { invite.value.isNotEmpty() }
        val detail = detail("101")
        // The poster's QR code can only be checked once the view model has built its bitmap.
        Ui.idleUntil("qr code") { detail.inviteFriendsVM.qrCodeBitmap != null }

        Ui.click(detail.findViewById(R.id.shareBtn))
        val poster = StoreUi.dialog()
        assertEquals("有机小白菜", text(poster, R.id.goodName))
        assertEquals("￥6.90", text(poster, R.id.goodPrice))
        assertEquals("赠送2银豆", text(poster, R.id.goodSilver))
        assertEquals("月销126", text(poster, R.id.goodSale))
        val qr = poster.findViewById<ImageView>(R.id.userQRCODE)
        Ui.idleUntil("qr shown") { qr.drawable is BitmapDrawable }
        val bitmap = detail.inviteFriendsVM.qrCodeBitmap!!
        // ZXing decodes the QR bitmap from its ARGB pixels, and the decoded link must end with the
        // signed-in user's invite code.
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        val link = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
        assertTrue(link, link.endsWith("inviteCode=" + invite.value))

        // External storage is marked as mounted so that the save can write to the gallery folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        Ui.click(poster.findViewById(R.id.saveBtn))
        Ui.idleUntil("saved") { Ui.lastToast() == "保存成功" }
        // Exactly one non-empty retail_ file must appear under Farmer100K after the save succeeds.
        val saved = File(Environment.getExternalStorageDirectory(), "Farmer100K").listFiles()!!.filter { it.name.startsWith("retail_") }
        assertEquals(1, saved.size)
        assertTrue(saved[0].length() > 0)
    }
}
