/*
 * Shows a confirmation screen for a subscription order. The order-info string and goods detail
 * arrive through the intent and are stored on AdoptedSureOrderVM before placeOrder is called. The
 * VM's orderInfo result fills the address fields and the product list, whose quantity changes go
 * back to the VM, and allPrice drives the total label. The address box opens an address picker,
 * and its result updates the VM's address. Commit calls createOrder, and a successful result opens
 * the payment screen with the new order id and the current total.
 */
package com.bravavan.farmer100k.store.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.adapter.QuickAdapter
import com.bravavan.farmer100k.common.base.ui.BaseUIActivity
import com.bravavan.farmer100k.store.data.AdoptedPlaceOrderDetail
import com.bravavan.farmer100k.store.data.MyAddressRsp
import com.bravavan.farmer100k.store.data.OrderProductRsp
import com.bravavan.farmer100k.store.data.RetailGoodsDetail
import com.bravavan.farmer100k.store.vm.AdoptedSureOrderVM
import com.bravavan.farmer100k.view.QuantityLayout

import common.base.annotation.BindViewModel
import common.base.util.LogUtil
import common.base.util.toast

import kotlinx.android.synthetic.main.activity_adopted_sure_order.*

/**
 * 认购确认订单
 *
 */
class AdoptedSureOrderActivity : BaseUIActivity() {
    override fun getTitleId(): Int = R.string.xl_adopted_sure_order
    override fun getContentViewId(): Int = R.layout.activity_adopted_sure_order

    // Shared state holder: initData writes the intent values into it, and every observer, click
    // handler and list row reads from or writes to it.
    @BindViewModel
    lateinit var adoptedSureOrderVM: AdoptedSureOrderVM

    // Created on the first orderInfo success and reused afterwards, so later results only replace
    // its data.
    private var distributionAdapter: QuickAdapter<OrderProductRsp>? = null

    override fun initView() {
        super.initView()
        initAgreement()
        initRecyclerView()
    }

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        placeOrderList.layoutManager = layoutManager
        placeOrderList.isNestedScrollingEnabled = false
        // Tells RecyclerView that adapter changes do not change the list view's own size.
        placeOrderList.setHasFixedSize(true)
    }

    private fun initAgreement() {
        val ssb = SpannableStringBuilder()
        val beforeStr = getString(R.string.xl_subscription_agreement_hint)
        ssb.append(beforeStr)
        // The colour and the click span both cover characters 7 to 12 of the hint (end 13 is
        // exclusive), so the agreement name must sit at those offsets in the string resource. A
        // hint shorter than 13 characters makes setSpan throw.
        val colorSpan =
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.xl_good_tag))
        // 设置认购协议文字颜色
        ssb.setSpan(colorSpan, 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val adoptedGoodDetailRsp = adoptedSureOrderVM.adoptedGoodDetailRsp
                // apply returns the contract when it is present, so the toast runs only when the
                // goods detail or its contract is null.
                adoptedGoodDetailRsp?.contract?.apply {
                    SubscriptionAgreementActivity.starter(
                        this@AdoptedSureOrderActivity,
                        this
                    )
                } ?: toast("认购协议加载失败")
            }

            override fun updateDrawState(ds: TextPaint) {
                // Not calling super keeps the ForegroundColorSpan colour instead of the link
                // colour and removes the underline.
                ds.isUnderlineText = false
            }
        }
        // 设置点击事件
        ssb.setSpan(clickableSpan, 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        hintText.text = ssb
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        hintText.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun initData() {
        super.initData()
        // Both values come from the extras set in starter and are stored before placeOrder runs in
        // the next step.
        adoptedSureOrderVM.placeOrderInfo = intent.getStringExtra(PLACE_ORDER_INFO)
        adoptedSureOrderVM.adoptedGoodDetailRsp =
            intent.getParcelableExtra<RetailGoodsDetail>(GOODS_INFO)
        adoptedSureOrderVM.placeOrder()
    }

    override fun initListener() {
        super.initListener()
        commitOrder.setOnClickListener {
            adoptedSureOrderVM.createOrder()
        }
        addressBox.setOnClickListener {
            // Passes the current address id, if any, with request code 1. onActivityResult only
            // accepts MyReceiveAddressActivity.REQUEST_CODE, so that constant must equal 1 for the
            // picked address to be applied.
            val orderInfo = adoptedSureOrderVM.orderInfo.value
            MyReceiveAddressActivity.starterForResult(
                this,
                1,
                orderInfo?.address_info?.id
            )
        }
    }

    override fun dataObserver() {
        super.dataObserver()
        // 获取认购详情
        quickObserve(adoptedSureOrderVM.orderInfo) {
            onSuccess {
                // A null success payload is ignored and the previous display stays.
                if (it != null) {
                    showGoodDetails(it)
                }
            }
            onFailure {
                toast(it ?: "获取订单信息失败")
            }
            onException {
                toast("获取订单信息异常")
            }
        }
        adoptedSureOrderVM.goodPrice.observe(this) {
            LogUtil.e(TAG, "goodPrice=$it")
        }
        adoptedSureOrderVM.allPrice.observe(this) {
            // xl_yuan is a format string, and the total is inserted into it.
            goodPrice.text = String.format(
                getString(R.string.xl_yuan),
                it
            )
        }
        quickObserve(adoptedSureOrderVM.createOrderInfo) {
            onSuccess {
                if (it != null) {
                    PayOrderActivity.starter(
                        this@AdoptedSureOrderActivity,
                        it.order_id,
                        adoptedSureOrderVM.allPrice.value.toString(),
                        2
                    )
                }
            }

            onFailure {
                toast(it ?: "下单失败")
            }

            onException {
                toast("下单异常")
            }
        }
    }

    // Address fields may be null and leave their views blank, but order_product is passed on as a
    // non-null list.
    private fun showGoodDetails(detail: AdoptedPlaceOrderDetail) {
        LogUtil.e(TAG, "detail=$detail")
        userName.text = detail.address_info?.name
        userPhone.text = detail.address_info?.mobile
        userAddress.text = detail.address_info?.all_address
        showDistributionGoods(detail.order_product)
    }

    // Uses first_img when it is not blank, otherwise the first comma-separated entry of image, so
    // "a.jpg,b.jpg" gives "a.jpg". An empty image string splits to a single empty entry, so it
    // yields "" without reaching the catch.
    private fun fetchImageUrl(first_img: String?, image: String): String = try {
        val images = image.split(",")
        if (first_img.isNullOrBlank()) {
            images[0]
        } else {
            first_img
        }
    } catch (e: Exception) {
        ""
    }

    private fun showDistributionGoods(list: List<OrderProductRsp>) {
        // On the first call the adapter is built and attached, and later calls hand the new list
        // to updateAllData.
        if (distributionAdapter == null) {
            LogUtil.e(TAG, "list=${list.size}")
            distributionAdapter = object : QuickAdapter<OrderProductRsp>(list) {
                override fun getLayoutId(viewType: Int): Int = R.layout.item_sure_good_info

                override fun convert(
                    holder: VH,
                    data: OrderProductRsp,
                    position: Int
                ) {
                    val imgView = holder.getView<ImageView>(R.id.goodImage)
                    LogUtil.e(TAG, "packageData.image=${data.image}")
                    val firstImg = fetchImageUrl(data.first_image, data.image ?: "")
                    LogUtil.e(TAG, "firstImg=$firstImg")
                    // The square placeholder is shown while loading and also when loading fails,
                    // such as for an empty URL.
                    Glide.with(this@AdoptedSureOrderActivity)
                        .load(firstImg).placeholder(R.drawable.xl_place_holder_square_shape)
                        .error(R.drawable.xl_place_holder_square_shape)
                        .into(imgView)
                    holder.getView<TextView>(R.id.goodTitle).text =
                        data.title
                    val goodPrice = holder.getView<TextView>(R.id.goodPrice3)
                    goodPrice.text = String.format(getString(R.string.xl_yuan), data.price)
                    // 商品数量
                    val quantityLayout =
                        holder.getView<QuantityLayout>(R.id.quantityLayout)
                    quantityLayout.quantity = data.goods_num
                    // Each change sends the product id and the new count to the VM.
                    quantityLayout.setQuantityChangeListener {
                        adoptedSureOrderVM.setBuyGoodQuantity(data.product_id, it)
                    }
                    // 商品规格
                    val goodRule = holder.getView<TextView>(R.id.quantityTips)
                    // The spec uses '#' as a separator and is shown with ';', so "red#L" displays
                    // "已选: red;L". A null spec shows the text "null".
                    goodRule.text = "已选: ${data.product_spec_cn?.replace("#", ";")}"

                }
            }.apply {
                placeOrderList.adapter = this
                LogUtil.e(TAG, "goodList.adapter = distributionAdapter")
            }
        } else {
            distributionAdapter?.updateAllData(list)
            LogUtil.e(TAG, "distributionAdapter?.updateAllData(list)")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for the picker's request code is applied. A missing intent or address
        // extra is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == MyReceiveAddressActivity.REQUEST_CODE) {
            data?.apply {
                val myAddressRsp = getParcelableExtra<MyAddressRsp>(MyReceiveAddressActivity.ADDRESS_INFO)
                myAddressRsp?.let {
                    adoptedSureOrderVM.updateAddressInfo(it)
                }
            }
        }
    }
    companion object {
        const val TAG = "AdoptedSureOrderActivity"
        private const val PLACE_ORDER_INFO = "place_order_info"
        private const val GOODS_INFO = "goodInfo"

        /**
         * Both extras written here are read back in initData, so callers must supply the
         * order-info string and the goods detail.
         */
        fun starter(ctx: Context, place_order_info: String, goodInfo: RetailGoodsDetail) {
            Intent(ctx, AdoptedSureOrderActivity::class.java).apply {
                putExtra(PLACE_ORDER_INFO, place_order_info)
                putExtra(GOODS_INFO, goodInfo)
                ctx.startActivity(this)
            }
        }
    }
}
