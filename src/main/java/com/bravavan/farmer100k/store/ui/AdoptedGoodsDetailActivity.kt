/*
 * Shows one adoptable item. The goods id from the starting intent drives two loads: the adoption
 * detail and its SKU specs. When the detail arrives, the observer fills the image banner, the text
 * fields, the sold-percentage bar and the HTML description in the web view. The buy button needs a
 * login plus both loaded values before it opens the buy dialog. That dialog's callback packs the
 * chosen SKU into a JSON array for the order screen. The share button opens a poster dialog with
 * the first image and the QR bitmap prepared in initQrCode.
 */
package com.bravavan.farmer100k.store.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.account.ui.LoginActivity
import com.bravavan.farmer100k.common.JS
import com.bravavan.farmer100k.common.base.ui.BaseActivity
import com.bravavan.farmer100k.home.data.Banner
import com.bravavan.farmer100k.home.ui.FarmerDetailsActivity
import com.bravavan.farmer100k.me.vm.InviteFriendsVM
import com.bravavan.farmer100k.store.data.RetailGoodsDetail
import com.bravavan.farmer100k.store.dialog.BuyGoodDialog
import com.bravavan.farmer100k.store.dialog.ProductShareDialog
import com.bravavan.farmer100k.store.vm.AdoptedGoodsDetailVM
import com.bravavan.farmer100k.store.vm.RetailGoodsDetailVM
import com.tencent.smtt.sdk.WebSettings
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder
import common.base.annotation.BindViewModel
import common.base.ext.Toasts.toast
import common.base.util.LogUtil
import common.base.util.TimeUtil
import kotlinx.android.synthetic.main.activity_adopted_goods_detail.*
import org.json.JSONArray
import org.json.JSONObject

class AdoptedGoodsDetailActivity : BaseActivity() {

    companion object {
        const val TAG = "AdoptedGoodsDetailActivity"

        private const val GOODS_ID = "goodsId"

        /**
         * Passes the id under GOODS_ID, which initData reads back; a caller that omits it gets a
         * toast and no data.
         */
        fun starter(ctx: Context, goodsId: String) {
            val intent = Intent(ctx, AdoptedGoodsDetailActivity::class.java)
            intent.putExtra(GOODS_ID, goodsId)
            ctx.startActivity(intent)
        }
    }

    /**
     * Holds the adoption detail LiveData that the buy, store, share and observer code all read
     * through its current value.
     */
    @BindViewModel
    lateinit var adoptedGoodsDetailVM: AdoptedGoodsDetailVM

    /**
     * Supplies the SKU specs, which only the buy button needs.
     */
    @BindViewModel
    lateinit var goodsDetailVM: RetailGoodsDetailVM

    @BindViewModel
    lateinit var inviteFriendsVM: InviteFriendsVM

    private var goodsId: String? = null

    /**
     * Assigned only once a non-empty image list arrives, and read nowhere else.
     */
    private lateinit var mViewPager: BannerViewPager<Banner>

    /**
     * Created on first use, so the buy listener set in initListener is registered on the same
     * instance that nowBuy later shows.
     */
    private val buyGoodDialog: BuyGoodDialog by lazy {
        BuyGoodDialog(this)
    }

    private val productShareDialog: ProductShareDialog by lazy {
        ProductShareDialog(this)
    }

    override fun initView() {
        super.initView()
        initWebView()
        initQrCode()
        // Makes the progress bar display-only, so it just shows the sold percentage set in
        // showDetails and ignores touches.
        progressBar.isClickable = false
        progressBar.isEnabled = false
        progressBar.isSelected = false
        progressBar.isFocusable = false

    }

    private fun initQrCode() {
        // Builds the QR bitmap in a coroutine and stores it in the VM. The share dialog later
        // reads the stored value through qrCodeBitmap.
        inviteFriendsVM.launchUI {
            inviteFriendsVM.qrCodeBitmap =
                inviteFriendsVM.getQRCodeBitmap(this@AdoptedGoodsDetailActivity)
        }
    }

    private fun initWebView() {
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        ) //控制键盘弹起
        val settings = webview.settings
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.useWideViewPort = false

        //自适应大小
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        settings.loadWithOverviewMode = false

        settings.setSupportZoom(true)
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        settings.cacheMode = WebSettings.LOAD_DEFAULT // 缓存
        settings.allowFileAccess = true // 访问文件
        settings.javaScriptCanOpenWindowsAutomatically = true // 与js交互

        settings.loadsImagesAutomatically = true //支持自动加载图片
        settings.defaultTextEncodingName = "utf-8" // 请求编码为utf-8
        settings.setAppCacheEnabled(true) //设置是否开启H5 缓存
        webview.settings.domStorageEnabled = true
        // A hardware layer is only requested when the view is already hardware-accelerated.
        if (webview.isHardwareAccelerated) {
            webview.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }
    }

    override fun initListener() {
        super.initListener()
        backBtn.setOnClickListener {
            finish()
        }
        // Login is checked first. If the user is logged in but either the detail or the SKU specs
        // has not loaded yet, a toast is shown instead of the dialog.
        nowBuy.setOnClickListener {
            // 验证参数
            if (adoptedGoodsDetailVM.checkLogin()) {
                val goodDetail = adoptedGoodsDetailVM.adoptedGoodsDetailData.value
                val skuSpecsDetail = goodsDetailVM.skuSpecsDetailData.value
                if (goodDetail != null && skuSpecsDetail != null) {
                    buyGoodDialog.show(goodDetail, skuSpecsDetail)
                } else {
                    toast(getString(R.string.xl_page_param_lost))
                }
            } else {
                LoginActivity.starter(this)
            }

        }
        // The fourth callback argument is ignored. The order screen receives only the product id,
        // SKU and quantity, plus the whole detail object.
        buyGoodDialog.setBuyGoodListener { productId, systemSKU, productNum, _ ->
            val goodsDetail = adoptedGoodsDetailVM.adoptedGoodsDetailData.value
            // 用户选择规格
            if (goodsDetail != null) {
                // The labelled outer array lets the inner object add itself, giving a one-element
                // array such as [{"productId":…,"systemSku":…,"productNum":…}].
                JSONArray().apply array@{
                    JSONObject().apply {
                        put("productId", productId)
                        put("systemSku", systemSKU)
                        put("productNum", productNum)
                        this@array.put(this)
                    }
                }.also {
                    LogUtil.e("GXL_GOOD", "goodInfoList=$it")
                }.let {
                    // The array is passed as its JSON string, not as an object.
                    AdoptedSureOrderActivity.starter(this@AdoptedGoodsDetailActivity, it.toString(), goodsDetail)
                }
            } else {
                toast("农场详情为空")
            }

        }

        goodStore.setOnClickListener {
            // 拿到商品信息
            val goodsDetail = adoptedGoodsDetailVM.adoptedGoodsDetailData.value
            if (goodsDetail != null) {
                val type = 1
                // The constant 1 is the type argument FarmerDetailsActivity expects, and the farm
                // id is sent as a string.
                FarmerDetailsActivity.starter(this, type, goodsDetail.farm_id.toString())
            } else {
                toast("认养详情为空")
            }
        }
        shareBtn.setOnClickListener {
            // 拿到商品信息
            val goodsDetail = adoptedGoodsDetailVM.adoptedGoodsDetailData.value
            // An image is resolved to the first URL of the JSON image array. A missing detail, a
            // null image field, a parse error or an empty array each fall back to an empty string.
            val image = if (goodsDetail == null) {
                ""
            } else {
                goodsDetail.image?.let { imageJson ->
                    try {
                        // The array is indexed at [0], so an empty array throws and lands in the
                        // catch; backslashes left in the URL are stripped.
                        gson.fromJson(imageJson, Array<String>::class.java)[0].replace("\\", "")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ""
                    }
                }
            } ?: ""
            // 展示 ---- 地方
            if (goodsDetail != null) {
                // The QR bitmap may still be null here if the coroutine started in initQrCode has
                // not finished.
                productShareDialog.showShare(
                    image,
                    goodsDetail.title,
                    goodsDetail.min_price,
                    goodsDetail.send_gold,
                    goodsDetail.sale_num,
                    inviteFriendsVM.qrCodeBitmap
                )
            } else {
                toast("农场详情为空")
            }
        }
        // The timestamp suffix gives each saved poster a distinct file name. The dialog is
        // dismissed first, as the capture off the main thread must not race its detaching.
        productShareDialog.setSaveAndShareListener { view ->
            productShareDialog.dismiss()
            inviteFriendsVM.screenshotPoster(
                this,
                view,
                "正在截图保存中...",
                "adopted_${System.currentTimeMillis()}"
            )
        }
    }

    /**
     * Used both for the share image and for the banner list, each parsing the same image JSON
     * field.
     */
    val gson = Gson()

    override fun initData() {
        super.initData()
        goodsId = intent.getStringExtra(GOODS_ID)
        // Both requests use the same id; with no id neither is made, and every button later finds
        // null values.
        goodsId?.let {
            // 详情页
            adoptedGoodsDetailVM.getAdoptedGoodsDetail(it)
            goodsDetailVM.getSkuSpecs(it)
        } ?: run {
            toast(getString(R.string.xl_goods_id_is_null))
        }
    }


    override fun dataObserver() {
        super.dataObserver()
        // Only the success branch is handled, and a null payload leaves the page unchanged.
        adoptedGoodsDetailVM.adoptedGoodsDetailData.quickObserve {
            onSuccess {
                LogUtil.e(TAG, "it=$it")
                it?.let { adoptedGoods ->
                    val imageList: MutableList<Banner> = arrayListOf()
                    // A blank or unparseable image string leaves the list empty, and showBanner
                    // then skips the banner.
                    adoptedGoods.image?.let { image ->
                        if (image.isNotBlank()) {
                            try {
                                // Every URL in the array becomes one banner page, in array order.
                                gson.fromJson(image, Array<String>::class.java).forEach { url ->
                                    val banner = Banner()
                                    banner.image = url.replace("\\", "")
                                    LogUtil.e("GXL_BANNER", "banner=$url")
                                    imageList.add(banner)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                    LogUtil.e("GXL_BANNER", "bannerList=$imageList")
                    // 展示图⚠️
                    showBanner(imageList)
                    // 详情⚠️
                    showDetails(adoptedGoods)
                    // 展示html
                    loadHtml(adoptedGoods.content)
                }
            }
        }
    }

    private fun showBanner(bannerList: MutableList<Banner>) {
        if (bannerList.isEmpty()) {
            return
        }
        // The layout view is cast to a Banner-typed pager before use; the adapter is tied to the
        // activity lifecycle.
        mViewPager = banner_view as BannerViewPager<Banner>
        mViewPager.setAdapter(BannerAdapter())
            .setLifecycleRegistry(lifecycle)
            .create(bannerList)
    }

    @SuppressLint("SetTextI18n")
    private fun showDetails(details: RetailGoodsDetail) {
        goodName.text = details.title
        goodSub.text = details.sub_title
        // 库存-销量=剩余库存
        goodNumber.text = "${details.remain_stock - details.sale_num}"
        goodPrice.text = details.min_price
        goodTerm.text = "${details.cycle}"

        var progress = 0
        // remain_stock = 100
        // sale_num = 1
        // 正确的计算百分比
        try {
            // The sold share is 100 minus the remaining share. With remain_stock 100 and sale_num
            // 1, 99/100*100 = 99, so progress is 1. Any exception leaves progress at 0.
            progress =
                100 - ((details.remain_stock - details.sale_num).toFloat() / details.remain_stock * 100).toInt()
        } catch (e: Exception) {
            // 计算失败时进度保持为0
        }
        progressBar.progress = progress

        // Uses the same progress value, so the text and the bar always agree.
        goodSalePercentage.text = "已售" + progress + "%"
        // The start time below is multiplied by 1000 because start_time is in seconds and
        // millis2String takes milliseconds.
        goodReward.text = "${details.send_gold}金豆/份"
        // 类型转换
        goodStartTime.text = TimeUtil.millis2String(details.start_time * 1000L)
    }

    /**
     * Wraps the HTML fragment between JS.body_start and JS.body_end before loading it as UTF-8
     * text/html with no base URL.
     */
    private fun loadHtml(content: String) {
        webview.loadDataWithBaseURL(
            null,
            JS.body_start + content + JS.body_end,
            "text/html",
            "UTF-8",
            null
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // The web view is destroyed after super.onDestroy so it releases its resources when the
        // activity ends.
        webview.destroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_adopted_goods_detail
    }

    /**
     * Nested class with no reference to the activity; each page inflates item_banner.
     */
    class BannerAdapter : BaseBannerAdapter<Banner>() {
        override fun bindData(
            holder: BaseViewHolder<Banner>,
            data: Banner,
            position: Int,
            pageSize: Int
        ) {
            val bannerImg = holder.itemView.findViewById<ImageView>(R.id.bannerImg)
            // The square placeholder is shown while the image loads and also replaces it when the
            // load fails.
            Glide.with(holder.itemView.context).load(data.image)
                .placeholder(R.drawable.xl_place_holder_square_shape)
                .error(R.drawable.xl_place_holder_square_shape).into(bannerImg)
        }

        override fun getLayoutId(viewType: Int): Int {
            return R.layout.item_banner
        }
    }


}
