/*
 * Holds the order confirmation state. placeOrder fetches order details into orderInfo, and
 * goodPrice and allPrice derive totals from them. createOrder then turns the confirmed products
 * and address_id into an order request, and its result lands in createOrderInfo.
 */
package com.bravavan.farmer100k.store.vm

import android.app.Application

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import com.bravavan.farmer100k.common.base.vm.BaseWorkVM
import com.bravavan.farmer100k.store.data.CreateOrderRsp
import com.bravavan.farmer100k.store.data.MyAddressRsp
import com.bravavan.farmer100k.store.data.PlaceOrderDetail
import com.bravavan.farmer100k.store.data.StoreRepository

import common.base.mvvm.livedata.CommonLiveData
import common.base.util.LogUtil

import java.math.BigDecimal

import org.json.JSONArray
import org.json.JSONObject

class SureOrderVM(application: Application) : BaseWorkVM<StoreRepository>(application) {

    val orderInfo = CommonLiveData<PlaceOrderDetail>()
    val createOrderInfo = CommonLiveData<CreateOrderRsp>()
    val allPrice = MutableLiveData<BigDecimal>()
    /**
     * As with any androidx MediatorLiveData, this source only runs while goodPrice has an active
     * observer. It is also where the address id is copied out of each new order.
     */
    val goodPrice = MediatorLiveData<BigDecimal>().apply {
        addSource(orderInfo) { item ->
            address_id = item?.address_info?.id ?: 0
            try {
                // Example: products priced 12.50 x 2 and 3.00 x 1 fold to 28.00. Any value
                // BigDecimal rejects sends the catch branch to 0.00.
                this.value = item?.order_product?.fold(BigDecimal("0.00")) { acc, orderProductRsp ->
                    val currentItemPrice =
                        BigDecimal(orderProductRsp.price).multiply(BigDecimal(orderProductRsp.goods_num))
                    acc.add(currentItemPrice)
                } ?: BigDecimal("0.00")
            } catch (e: Exception) {//兜底数据
                this.value = BigDecimal("0.00")
            }
            // Adds postage to the goods sum, so 28.00 + 5 gives 33.00. It stays null when the
            // order is null.
            allPrice.value = item?.let { this.value?.add(BigDecimal(it.postage)) }
        }
    }

    fun setBuyGoodQuantity(goodId: Int, num: Int) {
        // Every product with a matching id is updated. Reassigning the same object notifies
        // goodPrice, so the totals follow. Nothing happens while orderInfo is null.
        orderInfo.value = orderInfo.value?.let { item ->
            item.order_product.forEach {
                if (it.product_id == goodId) {
                    it.goods_num = num
                }
            }
            item
        }
    }

    fun updateAddressInfo(info: MyAddressRsp) {
        // Set directly so the address is kept even when orderInfo is null or goodPrice is
        // unobserved.
        address_id = info.id
        orderInfo.value = orderInfo.value?.let { item ->
            item.address_info = info
            item
        }
    }

    var placeOrderInfo: String? = null
    fun placeOrder() {
        placeOrderInfo?.let { placeOrderInfo ->
            superLaunchLoading(orderInfo) {
                LogUtil.e("SureOrderVM", "placeOrder->placeOrderInfo=${placeOrderInfo}")
                repository.placeOrder(userId.value, jwt.value, placeOrderInfo)
            }
        }
        if (placeOrderInfo == null) {//兜底提示
            showToast("获取商品信息为空")
        }
    }

    var address_id = 0
    var isCart = 2
    fun createOrder() {
        orderInfo.value?.let { item ->
            val array = JSONArray()
            item.order_product.forEach { orderProductRsp ->
                array.put(JSONObject().apply {
                    put("productId", orderProductRsp.product_id)
                    put("systemSku", orderProductRsp.system_sku)
                    put("productNum", orderProductRsp.goods_num)
                })
            }
            // Example with one product: [{"productId":7,"systemSku":...,"productNum":3}].
            val jsonString = array.toString()
            if (item.order_product.isEmpty()) {
                showToast("商品信息为空")
            } else if (address_id == 0) {
                showToast("地址信息为空")
            } else {
                LogUtil.e("SureOrderVM", "createOrder->placeInfoList=${array}")
                superLaunchLoading(createOrderInfo) {
                    repository.createOrder(userId.value, jwt.value, jsonString, address_id.toString(), isCart)
                }
            }
        }
        if (orderInfo.value == null) {//兜底提示
            showToast("页面数据为空")
        }
    }
}
