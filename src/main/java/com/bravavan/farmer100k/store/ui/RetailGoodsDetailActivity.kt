/*
 * Shows one retail product: reads a product id from the Intent, asks RetailGoodsDetailVM for the
 * product detail and its SKU specs, and once the detail arrives fills the banner, the text fields
 * and a WebView holding the product's HTML content. The buy and add-to-cart buttons check login
 * and then open BuyGoodDialog with both the detail and the SKU data. The dialog's callback either
 * adds the item through ShopCartVM or builds a one-item JSON order and opens SureOrderActivity.
 * Sharing passes the first product image and a QR bitmap, prepared in initView by InviteFriendsVM,
 * to ProductShareDialog, whose save action screenshots the poster.
 */
package com.bravavan.farmer100k.store.ui

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.WindowManager
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.account.ui.LoginActivity
import com.bravavan.farmer100k.common.base.ui.BaseActivity
import com.bravavan.farmer100k.home.data.Banner
import com.bravavan.farmer100k.me.vm.InviteFriendsVM
import com.bravavan.farmer100k.store.data.RetailGoodsDetail
import com.bravavan.farmer100k.store.dialog.BuyGoodDialog
import com.bravavan.farmer100k.store.dialog.ProductShareDialog
import com.bravavan.farmer100k.store.vm.RetailGoodsDetailVM
import com.bravavan.farmer100k.store.vm.ShopCartVM
import com.tencent.smtt.sdk.WebSettings
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

import common.base.annotation.BindViewModel
import common.base.ext.Toasts
import common.base.util.LogUtil

import kotlinx.android.synthetic.main.activity_retail_product_detail.*

import org.json.JSONArray
import org.json.JSONObject

/**
 * Opened through starter with a product id; if that extra is missing, initData only shows a toast
 * and sends no request.
 */
class RetailGoodsDetailActivity : BaseActivity() {

    /**
     * Assigned only in showBanner and only when at least one banner was parsed, so reading it
     * earlier throws because it is lateinit.
     */
    private lateinit var mViewPager: BannerViewPager<Banner>

    @BindViewModel
    lateinit var goodsDetailVM: RetailGoodsDetailVM

    @BindViewModel
    lateinit var inviteFriendsVM: InviteFriendsVM

    @BindViewModel
    lateinit var shopCartVM: ShopCartVM

    /**
     * 购买商品弹框
     */
    private val buyGoodDialog by lazy { BuyGoodDialog(this) }

    /**
     * 商品分享弹框
     */
    private val productShareDialog by lazy { ProductShareDialog(this) }

    /**
     * Null means the Intent had no id; the detail and SKU requests are then never sent.
     */
    private var productId: String? = null

    /**
     * Parses the detail's image field, which holds a JSON array of image URL strings, both for the
     * banner and for the share image.
     */
    val gson: Gson = Gson()

    override fun initView() {
        super.initView()
        initWebView()
        initQrCode()
    }


    /**
     * The QR bitmap is built in a coroutine and kept in inviteFriendsVM.qrCodeBitmap, and the
     * share button reads that field, so a tap before the coroutine finishes passes whatever the
     * field holds at that moment.
     */
    private fun initQrCode(){
        inviteFriendsVM.launchUI {
            inviteFriendsVM.qrCodeBitmap = inviteFriendsVM.getQRCodeBitmap(this@RetailGoodsDetailActivity)
        }
    }

    private fun initWebView() {
        // Keeps the keyboard hidden on entry and lets the window resize instead of panning when it
        // does appear.
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )

        // Shapes how the product HTML is shown: JavaScript on, single-column layout without wide
        // viewport, pinch zoom without on-screen controls, and default caching.
        val webSettings: WebSettings = webview.settings
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.useWideViewPort = false
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSettings.loadWithOverviewMode = false
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT // 设置 缓存模式
        webSettings.allowFileAccess = true // 设置可以访问文件
        webSettings.javaScriptCanOpenWindowsAutomatically = true // 支持通过JS打开新窗口
        webSettings.loadsImagesAutomatically = true // 支持自动加载图片
        webSettings.defaultTextEncodingName = "utf-8" // 设置编码格式
        webSettings.setAppCacheEnabled(true)
        // 开启 DOM storage API 功能
        webview.settings.domStorageEnabled = true

        //开启硬件加速
        if (webview.isHardwareAccelerated) {
            // Puts the WebView on a hardware layer only when the view is already hardware
            // accelerated.
            webview.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }
    }


    override fun initListener() {
        super.initListener()
        backBtn.setOnClickListener { finish() }

        //立即购买
        nowBuy.setOnClickListener {
            // Both LiveData values must be non-null because the dialog needs the detail and the
            // SKU list; if either request is still pending or has failed, the user only gets a
            // toast.
            if(goodsDetailVM.checkLogin()){
                if (goodsDetailVM.retailGoodsDetailData.value!=null && goodsDetailVM.skuSpecsDetailData.value!=null)
                    buyGoodDialog.show(goodsDetailVM.retailGoodsDetailData.value!!,goodsDetailVM.skuSpecsDetailData.value!!)
                else
                    Toasts.toast(this,getString(R.string.xl_page_param_lost))
            }else{
                LoginActivity.starter(this)
            }

        }

        //立即购买弹框点击监听
        buyGoodDialog.setBuyGoodListener { goodId, systemSku, productNum, isShopCart ->

            if(shopCartVM.checkLogin()){
                // The detail is used here only as a null check; the order itself uses the goodId,
                // systemSku and productNum that the dialog hands back.
                val goodsDetail = goodsDetailVM.retailGoodsDetailData.value
                goodsDetail?.let {
                    if (isShopCart){
                        // The result comes back through addGood2ShopCartData, which dataObserver
                        // turns into a success, failure or error toast.
                        shopCartVM.addGood2ShopCart("添加商品中...",goodId.toString(),systemSku,productNum)
                    }else{
                        // Produces a one-element array such as
                        // [{"productId":…,"systemSku":…,"productNum":…}], passed to the order page
                        // as a string.
                        val goodInfoList = JSONArray()
                        val productInfo = JSONObject()

                        productInfo.put("productId",goodId)
                        productInfo.put("systemSku",systemSku)
                        productInfo.put("productNum",productNum)

                        goodInfoList.put(productInfo)
                        //立即购买跳转 确认订单页面
                        SureOrderActivity.starter(this,goodInfoList.toString())
                        LogUtil.e("GXL_GOOD","goodInfoList=$goodInfoList")
                    }


                }

                if (goodsDetail==null){
                    Toasts.toast(this,"商品详情为空")
                }
            }else{
                LoginActivity.starter(this)
            }

            // Runs on every branch, including the redirect to login and the empty-detail toast.
            buyGoodDialog.dismiss()
        }

        //加入购物车弹框
        joinShopCar.setOnClickListener{
            if(shopCartVM.checkLogin()){
                if (goodsDetailVM.retailGoodsDetailData.value!=null && goodsDetailVM.skuSpecsDetailData.value!=null)
                    buyGoodDialog.show(goodsDetailVM.retailGoodsDetailData.value!!,goodsDetailVM.skuSpecsDetailData.value!!,true)
                else
                    Toasts.toast(this,getString(R.string.xl_page_param_lost))
            }else{
                LoginActivity.starter(this)
            }
        }

        shopCartBox.setOnClickListener {
            //去购物车
            if(shopCartVM.checkLogin()){
                ShopCartActivity.starter(this)
            }else{
                LoginActivity.starter(this)
            }
        }

        shareBtn.setOnClickListener {
            val goodsDetail = goodsDetailVM.retailGoodsDetailData.value

            goodsDetail?.let {
                // The first entry of the image JSON array has its backslashes removed; a null
                // image gives "", and a parse error or an empty array (index 0 throws) is caught
                // and also gives "".
                val img = it.image?.let { image ->
                    try {
                        gson.fromJson(image, Array<String>::class.java)[0].replace("\\","")
                    } catch (e:Exception){
                        e.printStackTrace()
                        ""
                    }
                } ?: ""

                productShareDialog.showShare(img,it.title,it.min_price,it.send_gold,it.sale_num,inviteFriendsVM.qrCodeBitmap,it.send_integral)

            }

            if (goodsDetail==null){
                Toasts.toast(this,"商品详情为空")
            }
        }

        //保存并分享
        productShareDialog.setSaveAndShareListener {
            // Dismissed first: the poster is captured off the main thread, and a dismissal racing
            // the capture drops its drawing cache. The timestamp suffix gives each poster a distinct name.
            productShareDialog.dismiss()
            inviteFriendsVM.screenshotPoster(this,it,"正在截图保存中...","retail_${System.currentTimeMillis()}")
        }

    }

    override fun initData() {
        super.initData()
        // Both requests need this id: the detail fills retailGoodsDetailData and the SKU call
        // fills skuSpecsDetailData, and the buy dialog opens only after both have values.
        productId = intent.getStringExtra(PRODUCT_ID)
        if (productId != null){
            goodsDetailVM.getRetailGoodsDetail(productId!!)
            //获取规格列表
            goodsDetailVM.getSkuSpecs(productId!!)
        }

        if (productId==null){
            Toasts.toast(this,getString(R.string.xl_goods_id_is_null))
        }
    }

    override fun dataObserver() {
        super.dataObserver()
        // On success the page is built in three steps from the same detail: banner, text fields,
        // then HTML.
        quickObserve(goodsDetailVM.retailGoodsDetailData) {
            onSuccess {
                LogUtil.e(TAG,"it=$it")

                it?.let {
                    val bannerList = arrayListOf<Banner>()
                    // A blank image field skips parsing, so the list stays empty and showBanner
                    // leaves the banner view unset.
                    if (!it.image.isNullOrBlank()){
                        it.image?.let { imgList ->
                            try {
                                // If fromJson throws, the exception happens before the loop, so no
                                // banners are added at all.
                                val array: Array<String> = gson.fromJson(imgList, Array<String>::class.java)
                                array.forEach { item ->
                                    val banner = Banner()
                                    // Removes every backslash from each URL before it is loaded.
                                    banner.image = item.replace("\\","")
                                    LogUtil.e("GXL_BANNER","banner=$item")
                                    bannerList.add(banner)
                                }
                            }catch (e:Exception){
                                e.printStackTrace()
                            }
                        }

                    }

                    LogUtil.e("GXL_BANNER","bannerList=$bannerList")

                    showBanner(bannerList)
                    showDetails(it)
                    //加载富文本
                    loadHtml(it.content)
                }


            }
        }

        quickObserve(shopCartVM.addGood2ShopCartData) {
            onSuccess { Toasts.toast(this@RetailGoodsDetailActivity,"加入购物车成功") }
            onFailure { msg -> Toasts.toast(this@RetailGoodsDetailActivity,msg?:"加入购物车失败") }
            onException { Toasts.toast(this@RetailGoodsDetailActivity,"加入购物车异常") }
        }


        // Click handlers read the SKU list straight from skuSpecsDetailData.value, so nothing is
        // done here on success.
        quickObserve(goodsDetailVM.skuSpecsDetailData) {
            onSuccess {
            }
        }



    }


    private fun showBanner(bannerList: List<Banner>) {
        if (bannerList.isEmpty()) {
            return
        }

        // The view is looked up again and a new adapter is created each time a detail arrives.
        mViewPager = findViewById(R.id.banner_view)
        //轮播设置
        mViewPager.also {
            it.adapter = BannerAdapter()
            // Lets the banner view follow the activity lifecycle.
            it.setLifecycleRegistry(lifecycle)
            it.create(bannerList)

        }
    }

    private fun showDetails(details: RetailGoodsDetail){
        var price = String.format(getString(R.string.xl_yuan),details.min_price)
        val sb = SpannableString(price)
        // The span runs from index 1 up to the dot, or up to the end if there is none; for a text
        // like "X12.50" the dot is at 3, so only "12" becomes bold and 20dp.
        val i = if (sb.contains(".")) { sb.indexOf(".") } else { sb.length }
        sb.setSpan(StyleSpan(Typeface.BOLD), 1, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        sb.setSpan(AbsoluteSizeSpan(20, true), 1, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) //一个参数是字体大小
        goodPrice.text = sb

        goodSilver.text = String.format(getString(R.string.xl_give_silver_bean),details.send_integral)

        goodGold.text = String.format(getString(R.string.xl_give_gold_bean),details.send_gold)

        goodSale.text =   String.format(getString(R.string.xl_monthly_sales),details.sale_num)

        goodName.text = details.title

        goodNorms.text = details.stock_unit

        goodFreight.text = String.format(getString(R.string.xl_yuan),details.postage)

        // A separate SpannableString with the same styling is built for goodPayPrice.
        price = String.format(getString(R.string.xl_yuan),details.min_price)
        val sb1 = SpannableString(price)
        val i1 = if (sb.contains(".")) { sb.indexOf(".") } else { sb1.length }
        sb1.setSpan(StyleSpan(Typeface.BOLD), 1, i1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        sb1.setSpan(AbsoluteSizeSpan(20, true), 1, i1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) //一个参数是字体大小

        goodPayPrice.text = sb1
    }


    /**
     * 加载Html
     * @param htmlContent {String}
     */
    private fun loadHtml(htmlContent: String?) {
        // With a null base URL the page loads as about:blank, so relative links inside the HTML do
        // not resolve to any site.
        webview.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null)
    }

    /**
     * Nested rather than inner, so it keeps no reference to the activity; each page inflates
     * item_banner and loads its image with Glide, using the same square placeholder while loading
     * and on error.
     */
    class BannerAdapter : BaseBannerAdapter<Banner>() {

        override fun getLayoutId(viewType: Int): Int {
            return R.layout.item_banner
        }

        override fun bindData(
            holder: BaseViewHolder<Banner>,
            data: Banner,
            position: Int,
            pageSize: Int
        ) {
            val bannerImg = holder.itemView.findViewById<ImageView>(R.id.bannerImg)
            Glide.with(holder.itemView.context).load(data.image)
                .placeholder(R.drawable.xl_place_holder_square_shape)
                .error(R.drawable.xl_place_holder_square_shape)
                .into(bannerImg)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroys the WebView after the base class has finished its own teardown.
        webview.destroy()
    }

    companion object{
        /**
         * Key shared by starter, which writes the extra, and initData, which reads it.
         */
        private const val PRODUCT_ID = "productId"

        fun starter(ctx:Context,productId:String){
            val starter = Intent(ctx,RetailGoodsDetailActivity::class.java)
            starter.putExtra(PRODUCT_ID,productId)
            ctx.startActivity(starter)
        }

        /**
         * Log tag used by the detail observer.
         */
        const val TAG = "RetailProductDetailActivity"
    }

    /**
     * Layout whose views (webview, nowBuy, banner_view and the others) this class reaches through
     * the synthetic import.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_retail_product_detail
    }
}
