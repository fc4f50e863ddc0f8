/*
 * Shows one bill's details, fetched by id through MyWalletVM. starter puts the id in the intent
 * only when it is non-null. initView copies it into myWalletVM.billId, and initData then calls
 * getBillDetails, which uses that id. The response arrives on billDetailsData, and showDetails
 * fills the goods image, name, price, status, time, payment type and order number.
 */
package com.bravavan.farmer100k.me.ui

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.BaseUIActivity
import com.bravavan.farmer100k.me.data.WalletDetailsRsp
import com.bravavan.farmer100k.me.vm.MyWalletVM
import common.base.annotation.BindViewModel
import common.base.util.toast
import kotlinx.android.synthetic.main.activity_business_details.*

class BusinessDetailsActivity : BaseUIActivity() {

    companion object {
        const val TAG = "BusinessDetailsActivity"
        private const val BILL_ID = "billId"

        fun starter(ctx: Context, billId: String?) {
            val intent = Intent(ctx, BusinessDetailsActivity::class.java)
            if (billId != null) intent.putExtra(BILL_ID, billId)
            ctx.startActivity(intent)
        }
    }

    @BindViewModel
    lateinit var myWalletVM: MyWalletVM

    override fun getTitleId(): Int {
        return R.string.xl_business_details
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_business_details
    }

    override fun initView() {
        super.initView()
        isShowTopBarShadow(false)
        // Gets null when starter was given a null id, and this must run before getBillDetails in
        // initData.
        myWalletVM.billId =  intent.getStringExtra(BILL_ID)
    }

    override fun initListener() {
        super.initListener()
    }

    override fun initData() {
        super.initData()
        myWalletVM.getBillDetails("获取订单详情中...")
    }

    override fun dataObserver() {
        super.dataObserver()
        quickObserve(myWalletVM.billDetailsData) {
            onSuccess {
                // A successful but null payload leaves every view as laid out.
                it?.showDetails()
            }
            onFailure {
                toast(it ?: "获取订单详情失败")
            }
            onException {
                toast("获取订单详情异常")
            }
        }
    }

    private fun WalletDetailsRsp.Details.showDetails() {
        // Only the first goods entry is shown; a null or empty list leaves the image and name
        // untouched.
        goods_info?.run {
            if (isNotEmpty()) {
                val url = fetchImageUrl(this[0].first_image, this[0].image ?: "")
                loadCircleImage(this@BusinessDetailsActivity, url, goodImg)
                goodName.text = this[0].title
            }
        }

        goodMoney.text = "￥+${this.pay_price}"
        // Status text depends on both the spend type and the order status
        when (spend_type) {
            1, 2, 3, 4 -> {
                when (order_status) {
                    1 -> {
                        businessState.text = "未发货"
                    }
                    2 -> {
                        businessState.text = "已发货"
                    }
                    3 -> {
                        businessState.text = "已收货"
                    }
                    4 -> {
                        businessState.text = "已取消"
                    }
                    5 -> {
                        businessState.text = "已过期"
                    }
                }
            }
            5 -> {
                when (order_status) {
                    1 -> businessState.text = "已申请"
                    3 -> businessState.text = "已完成"
                    else -> businessState.text = "未知"
                }
            }
            else -> {
            }
        }

        businessTime.text = this.pay_at
        // Only pay_type 1 gets the first label; every other value, including unknown ones, shows
        // the second.
        if (this.pay_type == 1) {
            businessType.text = "微信"
        } else {
            businessType.text = "余额"
        }
        businessNo.text = this.order_id
    }

    // Uses the same circular placeholder while loading and on error, caches with
    // DiskCacheStrategy.ALL, and crops to a circle.
    private fun loadCircleImage(context: Context, url: Any?, imageView: ImageView) {
        Glide.with(context).load(url)
                .placeholder(R.drawable.xl_place_holder_circle_shape)
                .error(R.drawable.xl_place_holder_circle_shape)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .circleCrop()
                .into(imageView)
    }

    // Prefers a non-blank firstImage and otherwise takes the first comma-separated entry of image.
    // For example, a blank firstImage with image "a.jpg,b.jpg" gives "a.jpg", and an empty image
    // gives "".
    private fun fetchImageUrl(firstImage: String?, image: String): String {
        return try {
            if (firstImage.isNullOrBlank())
                image.split(",")[0]
            else
                firstImage
        } catch (e: Exception) {
            ""
        }
    }
}
