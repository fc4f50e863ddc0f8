/*
 * Shows one promotion article as HTML, with the user's avatar, nickname and a QR code image below
 * it, and a share button in the top bar. initView sets up the web view, starts the QR code load
 * and fills in the user views. initData requests the article by the id passed in the intent. The
 * observer in dataObserver then sets the title and loads the body. The share action reads the same
 * promotionArticlesDetails value, so sharing only works once a response with details has arrived.
 */
package com.bravavan.farmer100k.me.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.JS
import com.bravavan.farmer100k.common.base.ui.BaseUIActivity
import com.bravavan.farmer100k.me.data.PromotionArticlesDetailsRsp
import com.bravavan.farmer100k.me.vm.InviteFriendsVM
import com.bravavan.farmer100k.view.MyWebView
import com.bravavan.farmer100k.weixin.WeChatTools
import com.tencent.smtt.sdk.WebSettings

import common.base.annotation.BindViewModel
import common.base.ext.Toasts

class PromotionArticlesActivity : BaseUIActivity() {

    @BindViewModel
    lateinit var inviteFriendsVM: InviteFriendsVM

    companion object {
        const val TAG = "PromotionArticlesActivity"
        const val ARTICLE_ID = "article_id"
        /**
         * The id is stored as an Int extra under ARTICLE_ID, and initData reads it back with 0 as
         * the default.
         */
        fun starter(ctx: Context, article_id: Int) {
            val intent = Intent(ctx, PromotionArticlesActivity::class.java)
            intent.putExtra(ARTICLE_ID, article_id)
            ctx.startActivity(intent)
        }
    }

    override fun getTitleId(): Int {
        return R.string.xl_promotion_articles
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_promotion_articles_detail
    }

    override fun initView() {
        super.initView()
        this.isShowTopBarShadow(false)
        initWebView()
        initBottomView()
        showUserInfo()

        // The value is read when the button is tapped, not captured earlier; while it is still
        // null, only a toast is shown.
        setRightImg(R.drawable.xl_share_gary, "分享") {
            val details = inviteFriendsVM.promotionArticlesDetails.value
            details?.let {
                WeChatTools.getInstance(this).share(WeChatTools.FRIENDS, "十万个农场主", it.title ?: "")
            }
            if (details == null) {
                Toasts.toast(this, "文章详情为空")
            }
        }
    }

    /**
     * userHead and userNickname are read once here with no observer, so later changes to them do
     * not update these views.
     */
    private fun showUserInfo() {
        val userHead = inviteFriendsVM.userHead.value
        val headImg = findViewById<ImageView>(R.id.headImg)
        loadCircleImage(userHead, headImg)
        findViewById<TextView>(R.id.nickName).text = inviteFriendsVM.userNickname.value
    }

    /**
     * Any null or failed load falls back to the same circle placeholder, and Glide crops the image
     * to a circle.
     */
    private fun loadCircleImage(url: Any?, imageView: ImageView) {
        Glide.with(this)
            .load(url)
            .placeholder(R.drawable.xl_place_holder_circle_shape)
            .error(R.drawable.xl_place_holder_circle_shape)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .circleCrop()
            .into(imageView)
    }

    override fun initData() {
        super.initData()
        inviteFriendsVM.getPromotionArticlesDetails(intent.getIntExtra(ARTICLE_ID, 0))
    }

    private fun initBottomView() {
        // The bitmap comes from getQRCodeBitmap inside inviteFriendsVM.launchUI, then goes to
        // Glide, which shows the square placeholder while it loads and if it fails.
        inviteFriendsVM.launchUI {
            val bitmap = inviteFriendsVM.getQRCodeBitmap(this@PromotionArticlesActivity)
            Glide.with(this@PromotionArticlesActivity)
                .load(bitmap)
                .placeholder(R.drawable.xl_place_holder_square_shape)
                .error(R.drawable.xl_place_holder_square_shape)
                .into(findViewById<ImageView>(R.id.qrCoderImg))
        }
    }

    private fun initWebView() {
        // Keeps the keyboard hidden on entry and resizes the window when the keyboard does appear.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        val webSettings = findViewById<MyWebView>(R.id.webview).settings
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        // A narrow viewport, single-column layout and no overview mode together fit the article to
        // the screen width.
        webSettings.useWideViewPort = false
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSettings.loadWithOverviewMode = false
        // Pinch zoom is enabled, but the on-screen zoom buttons are hidden.
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        webSettings.allowFileAccess = true //设置可以访问文件
        webSettings.javaScriptCanOpenWindowsAutomatically = true //支持通过JS打开新窗口
        webSettings.loadsImagesAutomatically = true //支持自动加载图片
        webSettings.defaultTextEncodingName = "utf-8"//设置编码格式
        webSettings.setAppCacheEnabled(true)

        findViewById<MyWebView>(R.id.webview).settings.domStorageEnabled = true
        // A hardware layer is used only when the web view is already hardware accelerated.
        if (findViewById<MyWebView>(R.id.webview).isHardwareAccelerated) {
            findViewById<MyWebView>(R.id.webview).setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }
    }

    private fun loadHtml(content: String?) {
        // With a null base URL, relative links cannot resolve. A null content becomes the text
        // "null" between JS.body_start and JS.body_end when the strings are joined.
        findViewById<MyWebView>(R.id.webview).loadDataWithBaseURL(null, JS.body_start + content + JS.body_end, "text/html", "UTF-8", null)
    }

    override fun dataObserver() {
        super.dataObserver()

        inviteFriendsVM.promotionArticlesDetails.quickObserve {
            onSuccess {
                // A null payload is ignored, so the title and body stay empty.
                it?.run {
                    showDetails(this)
                }
            }
            onFailure {
                Toasts.toast(this@PromotionArticlesActivity, it ?: "获取文章详情失败")
            }
            onException {
                Toasts.toast(this@PromotionArticlesActivity, "获取文章详情异常")
            }
        }
    }

    /**
     * Sets the title and then loads the content into the web view that initWebView configured.
     */
    fun showDetails(details: PromotionArticlesDetailsRsp) {
        findViewById<TextView>(R.id.articlesTitle).text = details.title

        loadHtml(details.content)
    }
}
