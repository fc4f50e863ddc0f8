/*
 * Shows a web view that loads a bundled captcha HTML asset and exposes JavaScriptToAndroid to page
 * script under the name jsBridge. A page call to jsBridge.getData only has its data logged here.
 */
package com.bravavan.farmer100k.account.ui

import android.content.Context
import android.content.Intent
import android.webkit.JavascriptInterface

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.WebActivity
import com.tencent.smtt.sdk.WebView

import common.base.util.LogUtil

class TencentCodeActivity : WebActivity() {
    companion object {
        const val TAG = "EventActivity"
        const val jsInterface = "jsBridge"
        fun starter(ctx: Context) {
            ctx.startActivity(Intent(ctx, TencentCodeActivity::class.java))
        }
    }

    override fun initView() {
        super.initView()
        // Passing true also clears cached files on disk, so the asset page is not served from an
        // earlier cache.
        findViewById<WebView>(R.id.webview).clearCache(true)
        initUrl("")
        findViewById<WebView>(R.id.webview).addJavascriptInterface(
            JavaScriptToAndroid(), jsInterface)
    }

    /**
     * 加载url
     */
    private fun initUrl(originalUrl: String) {
        loadUrl("file:///android_asset/TencentCode.html")
    }

    inner class JavaScriptToAndroid {
        @JavascriptInterface
        fun getData(data: String) {
            LogUtil.e("GXL_TEST", "data=$data")
        }
    }
}
