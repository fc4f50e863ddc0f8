package com.bravavan.farmer100k.common.base.ui

import android.content.Context
import android.content.Intent
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.JS
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

/**
 * A page shown in the X5 web view (R.id.webview). Started directly with a url and a title, or
 * subclassed by screens that load their own url or html.
 */
open class WebActivity : BaseUIActivity() {

    companion object {
        private const val URL = "url"
        private const val TITLE = "title"

        fun starter(url: String, title: String, ctx: Context) {
            val intent = Intent(ctx, WebActivity::class.java)
            intent.putExtra(URL, url)
            intent.putExtra(TITLE, title)
            ctx.startActivity(intent)
        }
    }

    private val webView: WebView by lazy { findViewById<WebView>(R.id.webview)!! }

    override fun getTitleId(): Int = R.string.app_name

    override fun getContentViewId(): Int = R.layout.activity_web

    override fun initView() {
        super.initView()
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Links open inside this page rather than in another browser.
        webView.webViewClient = WebViewClient()
        intent.getStringExtra(TITLE)?.let { if (it.isNotEmpty()) setUITitle(it) }
        intent.getStringExtra(URL)?.let { if (it.isNotEmpty()) loadUrl(it) }
    }

    fun loadUrl(url: String) {
        webView.loadUrl(url)
    }

    /**
     * Shows an html fragment inside the JS page frame; null shows an empty page.
     */
    fun loadHtml(html: String?) {
        webView.loadDataWithBaseURL(null, JS.body_start + (html ?: "") + JS.body_end, "text/html", "UTF-8", null)
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }
}
