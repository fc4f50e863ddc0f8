/*
 * Keeps the state of a shopping cart screen: it loads the cart list through the repository, lets
 * the UI change items in place and republish the list, and builds JSON payloads for ordering or
 * deleting the selected items. shopPrice observes shopCartListData through MediatorLiveData, so
 * every reassignment of the list recomputes the selected total. updateShopCart and allSelectGood
 * edit the existing item objects, then set the same list back so observers fire.
 */
package com.bravavan.farmer100k.store.vm

import android.app.Application

import androidx.lifecycle.MediatorLiveData

import com.bravavan.farmer100k.common.base.vm.BaseWorkVM
import com.bravavan.farmer100k.store.data.ShopCartRsp
import com.bravavan.farmer100k.store.data.StoreRepository

import common.base.mvvm.livedata.CommonLiveData
import common.base.util.LogUtil

import java.math.BigDecimal

import org.json.JSONArray
import org.json.JSONObject

class ShopCartVM(application: Application) : BaseWorkVM<StoreRepository>(application) {

    /**
     * updateShopCart and allSelectGood edit the items of this list in place, and each reassignment
     * of it also drives shopPrice.
     */
    val shopCartListData by lazy { CommonLiveData<List<ShopCartRsp>>() }

    var currentPageNum = 1

    val shopPrice = MediatorLiveData<BigDecimal>()

    val deleteShopGoodData by lazy { CommonLiveData<Any>() }

    val addGood2ShopCartData by lazy { CommonLiveData<Any>() }

    fun getShopCartList() {
        superLaunchRequest(shopCartListData) { repository.getShopCartList(userId.value, jwt.value) }
    }

    /**
     * Copies product_num and isSelect onto each item whose id matches, then reassigns the list;
     * when the value is null, run still runs and sets it to null.
     */
    fun updateShopCart(rsp: ShopCartRsp) {
        shopCartListData.value?.apply {
            for (item in this) {
                if (item.id == rsp.id) {
                    item.product_num = rsp.product_num
                    item.isSelect = rsp.isSelect
                }
            }
        }.run {
            shopCartListData.value = this
        }
    }

    /**
     * Sets isSelect on every item, then republishes the list so the total is recomputed.
     */
    fun allSelectGood(isSelect: Boolean) {
        shopCartListData.value?.apply {
            for (item in this) {
                item.isSelect = isSelect
            }
        }.run {
            shopCartListData.value = this
        }
    }

    init {
        // Recompute the total price of the selected items whenever the cart list changes
        shopPrice.addSource(shopCartListData) {
            // Only selected items count: a selected item priced 2.5 with quantity 3 plus an
            // unselected one gives 7.5. Any exception, such as a null price hitting !!, yields
            // 0.00 instead.
            shopPrice.value = try {
                var total = BigDecimal("0.00")
                it?.apply {
                    for (item in this) {
                        if (item.isSelect) {
                            total = total.add(item.price!!.toBigDecimal().multiply(item.product_num.toBigDecimal()))
                        }
                    }
                }
                total
            } catch (e: Exception) {
                BigDecimal("0.00")
            }
        }
    }

    /**
     * Shows the same toast and returns null when the list is null, empty or has no selected item.
     * Otherwise it returns a JSON array string with one object per selected item, in list order.
     */
    fun placeOrder(): String? {
        val shopCartList = shopCartListData.value
        if (shopCartList == null) {
            showToast("请选择商品")
            return null
        }
        if (shopCartList.size == 0) {
            showToast("请选择商品")
            return null
        }
        val shopList = shopCartList.filter {
            it.isSelect
        }
        if (shopList.isEmpty()) {
            showToast("请选择商品")
            return null
        }
        val goodInfoList = JSONArray()
        for (item in shopList) {
            if (item.isSelect) {
                JSONObject().apply {
                    put("productId", item.product_id)
                    put("systemSku", item.system_sku)
                    put("productNum", item.product_num)
                }.run {
                    goodInfoList.put(this)
                }
            }
        }
        LogUtil.e("ShopCartVM", "placeOrder->goodInfoList=$goodInfoList")
        return goodInfoList.toString()
    }

    /**
     * Uses the same three guards as placeOrder, then sends the selected items' id values as a JSON
     * array string.
     */
    fun deleteGood2ShopCart(tip: String) {
        val shopCartList = shopCartListData.value
        if (shopCartList == null) {
            showToast("请选择商品")
            return
        }
        if (shopCartList.size == 0) {
            showToast("请选择商品")
            return
        }
        val shopList = shopCartList.filter {
            it.isSelect
        }
        if (shopList.isEmpty()) {
            showToast("请选择商品")
            return
        }

        val deleteList = JSONArray()
        for (item in shopCartList) {
            if (item.isSelect) {
                deleteList.put(item.id)
            }
        }
        LogUtil.e("ShopCartVM", "deleteShopGood->deleteList=$deleteList")

        superLaunchLoading(deleteShopGoodData, tip) { repository.deleteGood2ShopCart(userId.value, jwt.value, deleteList.toString()) }
    }

    /**
     * Publishes the result to addGood2ShopCartData only and does not change shopCartListData.
     */
    fun addGood2ShopCart(tip: String,productId: String,systemSku: String,productNum: Int) {
        superLaunchLoading(addGood2ShopCartData, tip) {
            repository.addGood2ShopCart(userId.value, jwt.value,productId,systemSku,productNum)
        }
    }
}
