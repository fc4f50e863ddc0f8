/*
 * Shows the equity HTML from the farm info passed in its arguments, inside a configured WebView,
 * plus an apply button. The content is loaded in lazyLoad, not in initView, and initView only sets
 * up the WebView. Tapping the button calls IndexVM.applyFarmer if the user is logged in, and
 * otherwise opens LoginActivity. dataObserver turns the applyFarmerData result into a toast.
 */
package com.bravavan.farmer100k.home.ui

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.account.ui.LoginActivity
import com.bravavan.farmer100k.common.JS
import com.bravavan.farmer100k.common.base.ui.LazyLoadFragment
import com.bravavan.farmer100k.home.data.Farms100KInfoRsp
import com.bravavan.farmer100k.home.vm.IndexVM
import com.tencent.smtt.sdk.WebSettings
import common.base.annotation.BindViewModel
import common.base.util.toast
import kotlinx.android.synthetic.main.fragment_farms_interest.*

class FarmsInterestFragment : LazyLoadFragment() {

    companion object {

        /**
         * The response is stored as a Parcelable under FARMS_INFO, and lazyLoad reads it back
         * under the same key.
         */
        fun getInstance(rsp: Farms100KInfoRsp): FarmsInterestFragment {
            return synchronized(FarmsInterestFragment::class) {
                FarmsInterestFragment().apply {
                    arguments = Bundle().apply { putParcelable(FARMS_INFO, rsp) }
                }
            }
        }

        const val TAG = "FarmsInterestFragment"
        private const val FARMS_INFO = "farms_info"
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_farms_interest
    }

    @BindViewModel
    lateinit var indexVM: IndexVM

    override fun initView() {
        super.initView()
        initWebView()
    }

    private fun initWebView() {
        // This sets the soft-input mode on the host activity's window, so it affects the whole
        // activity and not just this fragment.
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        val webSettings = webview.settings
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        // Wide viewport off, overview mode off and the single-column layout together keep the
        // content at the device width.
        webSettings.useWideViewPort = false
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSettings.loadWithOverviewMode = false
        // 设置支持缩放
        webSettings.setSupportZoom(true)
        // Pinch zoom is enabled, while the on-screen zoom buttons are hidden on the next line.
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        webSettings.allowFileAccess = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.loadsImagesAutomatically = true
        webSettings.defaultTextEncodingName = "utf-8"
        webSettings.setAppCacheEnabled(true)
        webview.settings.domStorageEnabled = true
        // A hardware layer is used only when the view is already hardware accelerated.
        if (webview.isHardwareAccelerated) webview.setLayerType(
            View.LAYER_TYPE_HARDWARE,
            null
        )
    }

    override fun initListener() {
        super.initListener()
        applyBtn.setOnClickListener {
            // When checkLogin fails, no application is sent and the login screen opens instead.
            if (indexVM.checkLogin()) {
                indexVM.applyFarmer("正在申请中...")
            } else {
                LoginActivity.starter(requireContext())
            }
        }
    }

    override fun lazyLoad() {
        // If the arguments or the Parcelable are missing, nothing is loaded into the WebView.
        arguments?.let {
            it.getParcelable<Farms100KInfoRsp>(FARMS_INFO)?.apply { showInfo(this) }
        }
    }

    private fun loadHtml(content: String) {
        // The content is wrapped between JS.body_start and JS.body_end and loaded with a null base
        // URL and no history URL.
        webview.loadDataWithBaseURL(null, JS.body_start + content + JS.body_end, "text/html", "UTF-8", null)
    }

    private fun showInfo(info: Farms100KInfoRsp) {
        // A null equity loads only the wrapper with an empty body.
        loadHtml(info.equity ?: "")
    }

    override fun dataObserver() {
        super.dataObserver()
        quickObserve(indexVM.applyFarmerData) {
            onSuccess {
                toast("申请成功,您已经成为了尊贵的农场主了")
            }

            onFailure {
                toast(it ?: "申请失败")
            }

            onException {
                toast("申请异常")
            }
        }
    }

}
