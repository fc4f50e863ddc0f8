/*
 * Displays one farm's introduction and lets the user apply to become its farmer. The farm info
 * travels in the fragment arguments: getInstance stores it under FARMS_INFO, and lazyLoad reads it
 * back and fills the image, contact, phone and HTML summary views. The apply button calls indexVM,
 * and the result of that request comes back through applyFarmerData, which dataObserver turns into
 * toasts. Users who fail checkLogin are sent to LoginActivity instead.
 */
package com.bravavan.farmer100k.home.ui

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.account.ui.LoginActivity
import com.bravavan.farmer100k.common.base.ui.LazyLoadFragment
import com.bravavan.farmer100k.home.data.Farms100KInfoRsp
import com.bravavan.farmer100k.home.vm.IndexVM
import common.base.annotation.BindViewModel
import common.base.util.toast

/**
 * @description : 农场简介切片
 */
class FarmsSummaryFragment : LazyLoadFragment() {

    /**
     * This class never assigns it, so reading it before it has been set throws
     * UninitializedPropertyAccessException.
     */
    @BindViewModel
    lateinit var indexVM:IndexVM

    override fun initView() {
        super.initView()
    }

    override fun initListener() {
        super.initListener()

        requireView().findViewById<TextView>(R.id.applyBtn).setOnClickListener {
            // Only a logged-in user triggers a request; its outcome is reported by the
            // applyFarmerData observer, not here.
            if (indexVM.checkLogin()){
                indexVM.applyFarmer("正在申请中...")
            }else{
                LoginActivity.starter(requireContext())
            }
        }
    }

    override fun lazyLoad() {
        // If the arguments are missing or hold nothing under FARMS_INFO, nothing is shown and the
        // views keep their layout defaults.
        arguments?.getParcelable<Farms100KInfoRsp>(FARMS_INFO)?.let {
            showInfo(it)
        }
    }

    private fun showInfo(info:Farms100KInfoRsp){
        // The same square placeholder is used while the image loads and when the load fails.
        Glide.with(requireContext())
            .load(info.image)
            .placeholder(R.drawable.xl_place_holder_square_shape)
            .error(R.drawable.xl_place_holder_square_shape)
            .into(requireView().findViewById<ImageView>(R.id.masterQRCode))
        requireView().findViewById<TextView>(R.id.farmsMaster).text = info.contacts
        requireView().findViewById<TextView>(R.id.masterPhone).text = info.mobile

        // The two-argument Html.fromHtml exists only from API 24 (N); older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            requireView().findViewById<TextView>(R.id.detailText).text = Html.fromHtml(info.summary, Html.FROM_HTML_MODE_LEGACY)
        } else {
            requireView().findViewById<TextView>(R.id.detailText).text = Html.fromHtml(info.summary)
        }


    }

    override fun dataObserver() {
        super.dataObserver()
        indexVM.applyFarmerData.quickObserve {
            onSuccess {
                toast("申请成功,您已经成为了尊贵的农场主了")
            }

            onFailure {
                // Shows the failure message from the view model, or a default text when it is
                // null.
                toast(it?:"申请失败")
            }

            onException {
                toast("申请异常")
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_farms_summary
    }

    companion object{
        private const val FARMS_INFO = "farms_info"

        const val TAG = "FarmsSummaryFragment"

        /**
         * Passing the info through arguments lets the framework restore it when it recreates the
         * fragment.
         */
        fun getInstance(rsp: Farms100KInfoRsp): FarmsSummaryFragment{
            synchronized(FarmsSummaryFragment::class){
                return FarmsSummaryFragment().also {
                    val bundle = Bundle()
                    bundle.putParcelable(FARMS_INFO,rsp)
                    it.arguments = bundle
                }
            }
        }
    }

}
