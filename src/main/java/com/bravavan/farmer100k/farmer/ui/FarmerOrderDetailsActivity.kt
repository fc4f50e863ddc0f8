/*
 * Shows one adopted-goods order. The launch intent supplies the order id and price, which are
 * copied into the shared FarmerVM. The details are then requested, and each result observed
 * through quickObserve is rendered by showOrderDetails. The order status picks the labels of the
 * two bottom buttons, and the click listeners decide what to do by reading those labels back, so
 * the label text is the state shared between rendering and click handling. Cancelling an order
 * reloads the details, so the buttons are relabelled for the new status.
 */
package com.bravavan.farmer100k.farmer.ui

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.BaseUIActivity
import com.bravavan.farmer100k.farmer.data.AdoptedOrderDetailsRsp
import com.bravavan.farmer100k.farmer.vm.FarmerVM
import com.bravavan.farmer100k.home.ui.MainActivity
import com.bravavan.farmer100k.store.ui.AdoptedGoodsDetailActivity
import com.bravavan.farmer100k.store.ui.PayOrderActivity

import common.base.annotation.BindViewModel
import common.base.ext.gone
import common.base.ext.visible
import common.base.util.toast

class FarmerOrderDetailsActivity : BaseUIActivity() {

    @BindViewModel
    lateinit var farmerVM: FarmerVM

    override fun getTitleId() = R.string.xl_order_details

    override fun getContentViewId() = R.layout.activity_farmer_order_details

    override fun initView() {
        super.initView()
        isShowTopBarShadow(false)
        // getStringExtra returns null when starter was given a null id or price, so both view
        // model fields may be null. The pay action falls back to "0.0" when the price is missing.
        farmerVM.orderId = intent.getStringExtra(ORDER_ID)
        farmerVM.orderPrice = intent.getStringExtra(ORDER_PRICE)
    }

    override fun initListener() {
        super.initListener()

        // The action depends on the label set for the current order status
        findViewById<TextView>(R.id.cancelOrder).setOnClickListener {
            // Matching is on exact label text, so any change to the strings set in
            // showOrderDetails must be mirrored here. A label that matches no branch, such as a
            // layout default, makes the click do nothing.
            val text = findViewById<TextView>(R.id.cancelOrder).text.toString()
            when (text) {
                "取消订单" -> {
                    farmerVM.cancelOrder("取消订单中")
                }
                "浏览更多" -> {
                    MainActivity.starter(this)
                }
            }
        }

        findViewById<TextView>(R.id.nowBuy).setOnClickListener {
            val text = findViewById<TextView>(R.id.nowBuy).text.toString()
            // Both purchase labels open the goods page of the loaded order. If the details have
            // not arrived yet, goods_id is null and only a toast is shown.
            when (text) {
                "继续购买" -> {
                    val goodsId = farmerVM.adoptedOrderDetailsData.value?.goods_id
                    if (goodsId != null) {
                        AdoptedGoodsDetailActivity.starter(this, goodsId)
                    } else {
                        toast("获取商品信息异常")
                    }
                }
                "再次购买" -> {
                    val goodsId = farmerVM.adoptedOrderDetailsData.value?.goods_id
                    if (goodsId != null) {
                        AdoptedGoodsDetailActivity.starter(this, goodsId)
                    } else {
                        toast("获取商品信息异常")
                    }
                }
                "继续支付" -> {
                    // Nothing happens when no details are loaded. Otherwise payment opens with the
                    // order id (or "0"), the price taken from the launch intent (or "0.0") and the
                    // constant 2.
                    farmerVM.adoptedOrderDetailsData.value?.let {
                        PayOrderActivity.starter(
                            this,
                            it.order_id ?: "0",
                            farmerVM.orderPrice ?: "0.0",
                            2
                        )
                    }

                }
            }
        }
    }

    override fun initData() {
        super.initData()
        // The argument is the loading text handed to the view model. The result arrives through
        // adoptedOrderDetailsData, which dataObserver watches.
        farmerVM.getOrderDetails("获取详情中...")
    }

    override fun dataObserver() {
        super.dataObserver()

        quickObserve(farmerVM.adoptedOrderDetailsData) {
            onSuccess {
                // A successful result carrying null data leaves the screen unchanged.
                it?.let {
                    showOrderDetails(it)
                }
            }

            onFailure {
                // Here it is the message delivered with the failure; when that is null, the
                // generic failure text is shown instead.
                toast(it ?: "获取订单详情失败")
            }

            onException {
                toast("获取订单详情异常")
            }
        }


        quickObserve(farmerVM.cancelOrderData) {
            onSuccess {
                toast("取消订单成功")
                // Reloading runs showOrderDetails again with the new status, which relabels both
                // buttons and so changes what their clicks do.
                farmerVM.getOrderDetails("获取详情中...")
            }

            onFailure {
                toast(it ?: "取消订单失败")
            }

            onException {
                toast("取消订单异常")
            }
        }
    }

    private fun showOrderDetails(info: AdoptedOrderDetailsRsp) {
        findViewById<TextView>(R.id.goodName).text = "产品名称: ${info.title}"
        findViewById<TextView>(R.id.goodCycle).text = "产品周期: ${info.cycle}天"
        findViewById<TextView>(R.id.goodSku).text = "产品规格: ${info.product_spec_cn}"

        // Status 0 or 1 is treated as awaiting payment only when is_pay is not 1. Statuses 3 to 5
        // show a banner plus the browse/buy-again pair, and status 2 hides the whole button row.
        // Any other value, including 0 or 1 with is_pay equal to 1, leaves the views as the layout
        // or an earlier render left them.
        when (info.order_status) {
            0, 1 -> {
                if (info.is_pay != 1) {
                    findViewById<TextView>(R.id.cancelOrder).visible()
                    findViewById<TextView>(R.id.nowBuy).visible()
                    findViewById<TextView>(R.id.orderStateShow).gone()
                    findViewById<TextView>(R.id.cancelOrder).text = "取消订单"
                    findViewById<TextView>(R.id.nowBuy).text = "继续支付"
                    findViewById<TextView>(R.id.orderState).text = "待支付"
                }

            }
            2 -> {
                findViewById<LinearLayout>(R.id.btnBox).gone()
                findViewById<TextView>(R.id.orderStateShow).gone()
                findViewById<TextView>(R.id.orderStateShow).gone()
                findViewById<TextView>(R.id.orderState).text = "进行中"
            }
            3 -> {
                findViewById<TextView>(R.id.cancelOrder).visible()
                findViewById<TextView>(R.id.nowBuy).visible()
                findViewById<TextView>(R.id.orderStateShow).visible()
                findViewById<TextView>(R.id.orderStateShow).text = "您的订单已完成"
                findViewById<TextView>(R.id.cancelOrder).text = "浏览更多"
                findViewById<TextView>(R.id.nowBuy).text = "继续购买"
                findViewById<TextView>(R.id.orderState).text = "已完成"
            }
            4 -> {
                findViewById<TextView>(R.id.cancelOrder).visible()
                findViewById<TextView>(R.id.nowBuy).visible()
                findViewById<TextView>(R.id.orderStateShow).visible()
                findViewById<TextView>(R.id.orderStateShow).text = "您的订单已取消"
                findViewById<TextView>(R.id.cancelOrder).text = "浏览更多"
                findViewById<TextView>(R.id.nowBuy).text = "再次购买"
                findViewById<TextView>(R.id.orderState).text = "已取消"
            }
            5 -> {
                findViewById<TextView>(R.id.cancelOrder).visible()
                findViewById<TextView>(R.id.nowBuy).visible()
                findViewById<TextView>(R.id.orderStateShow).visible()
                findViewById<TextView>(R.id.orderStateShow).text = "您的订单已过期"
                findViewById<TextView>(R.id.cancelOrder).text = "浏览更多"
                findViewById<TextView>(R.id.nowBuy).text = "再次购买"
                findViewById<TextView>(R.id.orderState).text = "已过期"
            }
        }


        findViewById<TextView>(R.id.orderNo).text = info.order_id
        findViewById<TextView>(R.id.createTime).text = info.created_at
        findViewById<TextView>(R.id.moneyTime).text = info.start_at
        // The same rounded placeholder drawable is shown both while the image loads and when
        // loading fails.
        Glide.with(this)
            .load(fetchImageUrl(info.first_image, info.first_image ?: ""))
            .placeholder(R.drawable.xl_place_holder_fillet_square_shape)
            .error(R.drawable.xl_place_holder_fillet_square_shape)
            .into(findViewById<ImageView>(R.id.goodImg))

        findViewById<TextView>(R.id.goodPrice).text = "￥${info.sale_price}"
        findViewById<TextView>(R.id.goodNum).text = "x${info.goods_num}"
        findViewById<TextView>(R.id.goodAllPrice).text = "￥${info.total_price}"

    }

    /**
     * Returns firstImage when it has non-blank text. Otherwise it takes the part of the
     * comma-separated image string before the first comma, so "a.jpg,b.jpg" gives "a.jpg". Any
     * exception yields an empty string.
     */
    private fun fetchImageUrl(firstImage: String?, image: String): String? {
        return try {
            if (firstImage.isNullOrBlank()) {
                image.split(",")[0]
            } else {
                firstImage
            }
        } catch (e: Exception) {
            ""
        }
    }


    companion object {
        const val TAG = "FarmerOrderDetailsActivity"
        private const val ORDER_ID = "orderId"
        private const val ORDER_PRICE = "orderPrice"

        /**
         * Each extra is added only when it is non-null, so the activity reads null for any value
         * that was omitted.
         */
        fun starter(ctx: Context, orderId: String?, orderPrice: String?) {
            val intent = Intent(ctx, FarmerOrderDetailsActivity::class.java)
            orderId?.let {
                intent.putExtra(ORDER_ID, it)
            }

            orderPrice?.let {
                intent.putExtra(ORDER_PRICE, it)
            }
            ctx.startActivity(intent)
        }
    }
}
