/*
 * Shows an order confirmation screen. starter puts a place-order string and a cart flag into the
 * Intent, initData copies them into SureOrderVM and calls placeOrder, and the observers fill in
 * the address, postage and product rows from orderInfo. Quantity changes in the rows and an
 * address picked in MyReceiveAddressActivity go back to the view model, whose goodPrice and
 * allPrice LiveData refresh the price labels. Tapping commit calls createOrder, and a successful
 * result opens PayOrderActivity with the returned order id and the current total. sureOrderVM is
 * lateinit, so it must be assigned before initData or dataObserver touches it.
 */
package com.bravavan.farmer100k.store.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.adapter.QuickAdapter
import com.bravavan.farmer100k.common.base.ui.BaseUIActivity
import com.bravavan.farmer100k.store.data.MyAddressRsp
import com.bravavan.farmer100k.store.data.OrderProductRsp
import com.bravavan.farmer100k.store.data.PlaceOrderDetail
import com.bravavan.farmer100k.store.vm.SureOrderVM
import com.bravavan.farmer100k.view.QuantityLayout

import common.base.annotation.BindViewModel
import common.base.util.LogUtil
import common.base.util.toast

import kotlinx.android.synthetic.main.activity_sure_order.*

/**
 * 确认订单
 */
class SureOrderActivity : BaseUIActivity() {

    @BindViewModel
    lateinit var sureOrderVM: SureOrderVM

    // Null until the first successful orderInfo arrives, then reused, so later results only swap
    // the data of the same adapter.
    private var distributionAdapter: QuickAdapter<OrderProductRsp>? = null

    companion object {
        const val TAG = "SureOrderActivity"
        private const val PLACE_ORDER_INFO = "place_order_info"

        /**
         * is_cart defaults to 2, the same default initData uses when reading it, so leaving it out
         * and passing 2 act alike. The "is_cart" key is written as a literal here and in initData,
         * so both must change together.
         */
        fun starter(ctx: Context, place_order_info: String, is_cart: Int = 2) {
            val intent = Intent(ctx, SureOrderActivity::class.java)
            intent.putExtra(PLACE_ORDER_INFO, place_order_info)
            intent.putExtra("is_cart", is_cart)
            ctx.startActivity(intent)
        }
    }

    override fun getTitleId() = R.string.xl_sure_order
    override fun getContentViewId() = R.layout.activity_sure_order
    override fun initView() {
        super.initView()
        initRecyclerView()
    }

    private fun initRecyclerView() {
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        goodList.layoutManager = manager
        goodList.isNestedScrollingEnabled = false
        goodList.setHasFixedSize(true)
    }

    override fun initData() {
        super.initData()

        // Both extras are copied into the view model before placeOrder runs on the next line.
        sureOrderVM.placeOrderInfo = intent.getStringExtra(PLACE_ORDER_INFO)
        sureOrderVM.isCart = intent.getIntExtra("is_cart", 2)
        sureOrderVM.placeOrder()
    }

    override fun initListener() {
        super.initListener()
        commitOrder.setOnClickListener {
            sureOrderVM.createOrder()
        }
        addressBox.setOnClickListener {
            // Null when orderInfo has no value yet or carries no address.
            val address_id = sureOrderVM.orderInfo.value?.address_info?.id
            // onActivityResult accepts the result only when MyReceiveAddressActivity.REQUEST_CODE
            // equals the 1 passed here.
            MyReceiveAddressActivity.starterForResult(this, 1, address_id)
        }
    }

    override fun dataObserver() {
        super.dataObserver()

        quickObserve(sureOrderVM.orderInfo) {
            onSuccess { detail ->
                detail?.let {
                    showGoodDetails(detail)
                }
            }
            onFailure { errorMsg ->
                toast(errorMsg ?: "获取订单信息失败")
            }
            onException {
                toast("获取订单信息异常")
            }
        }

        sureOrderVM.goodPrice.observe(this) {
            // Every price label goes through the xl_yuan resource with String.format, so the
            // format specifier in that string decides how the raw value is rendered.
            goodPrice2.text = String.format(getString(R.string.xl_yuan), it)
        }

        sureOrderVM.allPrice.observe(this) {
            goodPayPrice.text = String.format(getString(R.string.xl_yuan), it)
        }

        quickObserve(sureOrderVM.createOrderInfo) {
            onSuccess { createOrderRsp ->
                createOrderRsp?.let {
                    // allPrice.value is nullable, so the total passed on is the text "null" if
                    // allPrice has never been set.
                    PayOrderActivity.starter(this@SureOrderActivity, it.order_id, sureOrderVM.allPrice.value.toString())
                }
            }
            onFailure { errorMsg ->
                toast(errorMsg ?: "下单失败")
            }
            onException {
                toast("下单异常")
            }
        }
    }

    private fun showGoodDetails(detail: PlaceOrderDetail) {
        LogUtil.e(TAG, "detail=${detail}")
        userName.text = detail.address_info?.name
        userPhone.text = detail.address_info?.mobile
        userAddress.text = detail.address_info?.all_address
        // The order's postage, the same one the total adds.
        goodPostage.text = String.format(getString(R.string.xl_yuan), detail.postage)

        showDistributionGoods(detail.order_product)

    }

    // Returns first_image when it is not blank. Otherwise it returns the first comma-separated
    // entry of image, so "a.jpg,b.jpg" gives "a.jpg", and an empty image gives "" because
    // splitting "" yields [""]. Any exception also gives "".
    private fun fetchImageUrl(first_image: String?, image: String): String? {
        var imgUrl = first_image
        try {
            if (first_image.isNullOrBlank()) {
                val split = image.split(",")
                imgUrl = split[0]
            }
        } catch (e: Exception) {
            imgUrl = ""
        }
        return imgUrl
    }

    private fun showDistributionGoods(list: List<OrderProductRsp>) {
        // The first call creates the adapter and attaches it to goodList. Later calls only pass
        // the new list through updateAllData.
        if (distributionAdapter == null) {

            distributionAdapter = object : QuickAdapter<OrderProductRsp>(list) {
                override fun getLayoutId(viewType: Int) = R.layout.item_sure_good_info
                override fun convert(holder: VH, data: OrderProductRsp, position: Int) {
                    val goodImage = holder.getView<ImageView>(R.id.goodImage)
                    LogUtil.e("GXL_PIC", "packageData.image=${data.image}")
                    val imageUrl = fetchImageUrl(data.first_image, data.image ?: "")
                    LogUtil.e("GXL_PIC", "firstImg=$imageUrl")
                    Glide.with(this@SureOrderActivity)
                        .load(imageUrl)
                        .placeholder(R.drawable.xl_place_holder_square_shape)
                        .error(R.drawable.xl_place_holder_square_shape)
                        .into(goodImage)
                    holder.getView<TextView>(R.id.goodTitle).text = data.title
                    holder.getView<TextView>(R.id.goodPrice3).text = String.format(getString(R.string.xl_yuan), data.price)
                    val quantityLayout = holder.getView<QuantityLayout>(R.id.quantityLayout)
                    quantityLayout.quantity = data.goods_num
                    // Each bind installs a new listener that captures the product_id of the row
                    // being bound, so a recycled row reports changes for the product it currently
                    // shows.
                    quantityLayout.setQuantityChangeListener { quantity ->
                        sureOrderVM.setBuyGoodQuantity(data.product_id, quantity)
                    }
                    // Each "#" in the spec becomes ";", for example "红#L" shows as "红;L". A null
                    // spec shows "已选: null" because of the string template.
                    holder.getView<TextView>(R.id.quantityTips).text = "已选: ${data.product_spec_cn?.replace("#", ";")}"
                }
            }
            goodList.adapter = distributionAdapter
        } else {
            distributionAdapter?.updateAllData(list)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == MyReceiveAddressActivity.REQUEST_CODE) {
            // The view model is updated only for RESULT_OK, a matching request code and a non-null
            // address. A cancelled pick leaves the current address unchanged.
            val addressInfo = data?.getParcelableExtra<MyAddressRsp>(MyReceiveAddressActivity.ADDRESS_INFO)
            addressInfo?.let {
                sureOrderVM.updateAddressInfo(addressInfo)
            }
        }
    }
}
