package com.bravavan.farmer100k.account.dialog

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.dialog.BaseAttributeDialog
import com.tencent.smtt.sdk.WebView

/**
 * The captcha in a dialog: the page assets/TencentCode.html hands its answer, the JSON
 * {"ticket":…,"randstr":…}, to jsBridge.getData; the dialog then closes and passes it on.
 */
class TencentCodeDialog(context: Context) : BaseAttributeDialog(context) {

    companion object {
        const val PAGE = "file:///android_asset/TencentCode.html"
        const val JS_INTERFACE = "jsBridge"
    }

    private var jsBridgeListener: ((data: String) -> Unit)? = null

    private var webView: WebView? = null

    override fun getLayoutId(): Int = R.layout.dialog_tencent_code

    override fun initAttribute() {
        showWidth = 0.9f
    }

    override fun initView() {
        webView = findViewById<WebView>(R.id.webview)!!.apply {
            settings.javaScriptEnabled = true
            addJavascriptInterface(JsBridge(), JS_INTERFACE)
        }
    }

    override fun onStart() {
        super.onStart()
        // A fresh captcha each time the dialog shows.
        webView?.loadUrl(PAGE)
    }

    fun setJsBridgeListener(listener: (data: String) -> Unit) {
        jsBridgeListener = listener
    }

    fun onDestroy() {
        dismiss()
        webView?.destroy()
        webView = null
    }

    inner class JsBridge {
        /**
         * Called by the page's script, off the main thread.
         */
        @JavascriptInterface
        fun getData(data: String) {
            Handler(Looper.getMainLooper()).post {
                dismiss()
                jsBridgeListener?.invoke(data)
            }
        }
    }
}
