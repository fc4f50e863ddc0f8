/*
 * Backs an adoption order confirmation screen. placeOrder sends the caller-set placeOrderInfo text
 * to the repository and loads the result into orderInfo. Every new orderInfo value makes the
 * mediator recompute goodPrice and allPrice and refresh address_id. setBuyGoodQuantity and
 * updateAddressInfo edit the loaded order in place, then reassign it so prices update. createOrder
 * checks products, address and total, then submits into createOrderInfo.
 */
package com.bravavan.farmer100k.store.vm

import android.app.Application

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import com.bravavan.farmer100k.common.base.vm.BaseWorkVM
import com.bravavan.farmer100k.store.data.AdoptedPlaceOrderDetail
import com.bravavan.farmer100k.store.data.CreateOrderRsp
import com.bravavan.farmer100k.store.data.MyAddressRsp
import com.bravavan.farmer100k.store.data.RetailGoodsDetail
import com.bravavan.farmer100k.store.data.StoreRepository

import common.base.mvvm.livedata.CommonLiveData
import common.base.util.LogUtil

import java.math.BigDecimal

import org.json.JSONArray
import org.json.JSONObject

class AdoptedSureOrderVM(application: Application) : BaseWorkVM<StoreRepository>(application) {

    var address_id = 0
    val orderInfo = CommonLiveData<AdoptedPlaceOrderDetail>()
    var placeOrderInfo: String? = null

    val createOrderInfo = CommonLiveData<CreateOrderRsp>()

    //保存领养的商品信息
    var adoptedGoodDetailRsp: RetailGoodsDetail? = null
    val allPrice = MutableLiveData<BigDecimal>()
    val goodPrice = MediatorLiveData<BigDecimal>()

    init {
        // Recompute goods and total prices whenever the order info changes
        goodPrice.addSource(orderInfo) {
            // A quantity or address change before the order info has loaded posts null again.
            it ?: return@addSource
            // Takes the address from the loaded order, or 0 when it has none; createOrder refuses
            // to submit while this is 0.
            address_id = it.address_info?.id ?: 0
            // Sums price × goods_num over products, e.g. "12.50"×2 plus "3.00"×1 gives 28.00; any
            // failure in the sum falls back to 0.00.
            goodPrice.value = try {
                it.order_product.fold(BigDecimal("0.00")) {
                        acc, next -> acc.add(BigDecimal(next.price).multiply(BigDecimal(next.goods_num))) }
            } catch (e: Exception) {
                BigDecimal("0.00")
            }
            // The total adds postage to the goods sum, so 28.00 plus a postage of "5" gives 33.00.
            allPrice.value = goodPrice.value?.add(BigDecimal(it.postage))
        }
    }

    fun setBuyGoodQuantity(goodId: Int, num: Int) {
        orderInfo.value?.let {
            it.order_product.forEach { goodInfo ->
                if (goodInfo.product_id == goodId) {
                    goodInfo.goods_num = num
                }
            }
        }
        // Reassigning the same object makes LiveData notify observers again, which reruns the
        // price calculation; editing in place alone would not.
        orderInfo.value = orderInfo.value
    }

    fun updateAddressInfo(info: MyAddressRsp) {
        // Set here directly as well, so createOrder has an address id even when no order has
        // loaded yet.
        address_id = info.id
        orderInfo.value?.let {
            it.address_info = info
        }
        orderInfo.value = orderInfo.value
    }

    fun placeOrder() {
        val orderInfoText = placeOrderInfo
        if (orderInfoText == null) {
            showToast("获取商品信息为空")
            return
        }
        superLaunchLoading(orderInfo) {
            LogUtil.e("AdoptedSureOrderVM", "placeOrder->placeOrderInfo=$orderInfoText")
            repository.adoptedPlaceOrder(userId.value, jwt.value, orderInfoText)
        }
    }

    fun createOrder() {
        val info = orderInfo.value
        if (info == null) {
            showToast("页面数据为空"); return
        }
        // Builds one productId/systemSku/productNum entry per product from the current quantities.
        val placeInfoList = JSONArray()
        info.order_product?.forEach {
            val productJson = JSONObject().apply {
                put("productId", it.product_id)
                put("systemSku", it.system_sku)
                put("productNum", it.goods_num)
            }
            placeInfoList.put(productJson)
        }
        if (info.order_product.isNullOrEmpty()) {
            showToast("商品信息为空")
            return
        }
        if (address_id == 0){
            showToast("地址信息为空")
            return
        }
        // toInt truncates, so a total such as 0.50 counts as zero and is rejected.
        if (allPrice.value == null || (allPrice.value?.toInt() == 0)) {
            showToast("价格异常")
            return
        }
        LogUtil.e("AdoptedSureOrderVM", "createOrder->placeInfoList=$placeInfoList")
        superLaunchLoading(createOrderInfo) {
            repository.adoptedCreateOrder(userId.value, jwt.value, placeInfoList.toString(), "$address_id")
        }
    }
}
