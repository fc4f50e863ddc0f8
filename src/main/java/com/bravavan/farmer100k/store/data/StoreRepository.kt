/*
 * Each method is a suspend function that passes its arguments straight to the method of the same
 * or similar name on ServiceFactory.apiService and returns that call's result unchanged. The class
 * keeps no state of its own and does no validation, caching or error handling, so failures and
 * empty results surface exactly as apiService produces them. No call order is enforced here; any
 * sequencing among placeOrder, createOrder and payOrder, or their adopted variants, is left to
 * callers.
 */
package com.bravavan.farmer100k.store.data

import com.bravavan.farmer100k.common.http.api.ServiceFactory

/**
 * Has no constructor parameters or fields, so any two instances behave the same and each call
 * reads ServiceFactory.apiService at the moment it runs.
 */
class StoreRepository() {

    /**
     * The methods are expression-bodied, so each return type is whatever the matching apiService
     * method declares, and a change there changes these signatures without an edit here.
     */
    suspend fun getStoreSort(product_type: String?) =
        ServiceFactory.apiService.getStoreSort(product_type)

    suspend fun getGoodsDetailsList(type_id: String?, current_page: Int) =
        ServiceFactory.apiService.getGoodsDetailsList(type_id, current_page)

    suspend fun getAdoptGoodsDetailsList(type_id: String?, current_page: Int) =
        ServiceFactory.apiService.getAdoptGoodsDetailsList(type_id, current_page)

    suspend fun getRetailGoodsDetail(productId: String?) =
        ServiceFactory.apiService.getRetailGoodsDetail(productId)

    suspend fun placeOrder(user_id: String?, token: String?, goods_info: String?) =
        ServiceFactory.apiService.placeOrder(user_id, token, goods_info)

    /**
     * When a caller omits is_cart, 2 is sent; any value given is passed through unchanged.
     */
    suspend fun createOrder(
        user_id: String?,
        token: String?,
        goods_info: String?,
        address_id: String?,
        is_cart: Int = 2
    ) =
        ServiceFactory.apiService.createOrder(user_id, token, goods_info, address_id, is_cart)

    /**
     * Forwards to apiService.isSetPwd and always supplies 2 as the third argument, so callers
     * cannot choose that value.
     */
    suspend fun isSetPayPwd(user_id: String?, token: String?) =
        ServiceFactory.apiService.isSetPwd(user_id, token, 2)

    /**
     * If pay_psd is omitted, null is sent to apiService.payOrder.
     */
    suspend fun payOrder(
        user_id: String?,
        token: String?,
        type: Int,
        order_id: String?,
        pay_psd: String? = null
    ) =
        ServiceFactory.apiService.payOrder(user_id, token, type, order_id, pay_psd)


    suspend fun getMyAddressList(
        user_id: String?,
        token: String?,
    ) = ServiceFactory.apiService.getMyAddressList(user_id, token)

    suspend fun addAddressInfo(
        user_id: String?, token: String?, name: String?, mobile: String?,
        province: String?, city: String?, area: String?, address: String?, is_default: String?
    ) = ServiceFactory.apiService.addAddressInfo(
        user_id, token, name,
        mobile, province, city, area, address, is_default
    )

    /**
     * Takes the same fields as addAddressInfo plus address_id appended last; all are nullable
     * Strings passed by position, so a swapped argument would still compile.
     */
    suspend fun updateAddressInfo(
        user_id: String?, token: String?, name: String?, mobile: String?,
        province: String?, city: String?, area: String?, address: String?, is_default: String?, address_id: String?
    ) = ServiceFactory.apiService.updateAddressInfo(
        user_id, token, name,
        mobile, province, city, area, address, is_default, address_id
    )


    suspend fun deleteAddressInfo(user_id: String?, token: String?, address_id: String?) =
        ServiceFactory.apiService.deleteAddressInfo(user_id, token, address_id)

    suspend fun getAdoptedGoodsDetail(productId: String?) =
        ServiceFactory.apiService.getAdoptedGoodsDetail(productId)

    suspend fun adoptedPlaceOrder(user_id: String?, token: String?, goods_info: String?) =
        ServiceFactory.apiService.adoptedPlaceOrder(user_id, token, goods_info)

    suspend fun adoptedCreateOrder(
        user_id: String?,
        token: String?,
        goods_info: String?,
        address_id: String?
    ) =
        ServiceFactory.apiService.adoptedCreateOrder(user_id, token, goods_info, address_id)

    /**
     * Same parameters and null default for pay_psd as payOrder, but routed to
     * apiService.adoptedPayOrder.
     */
    suspend fun adoptedPayOrder(
        user_id: String?,
        token: String?,
        type: Int,
        order_id: String?,
        pay_psd: String? = null
    ) =
        ServiceFactory.apiService.adoptedPayOrder(user_id, token, type, order_id, pay_psd)

    suspend fun getShopCartList(
        user_id: String?,
        token: String?
    ) =
        ServiceFactory.apiService.getShopCartList(user_id, token)

    /**
     * productNum is a non-null Int while the IDs are nullable; no range check happens here, so
     * zero or negative counts reach the API as given.
     */
    suspend fun addGood2ShopCart(
        user_id: String?,
        token: String?, productId: String?, systemSku: String?, productNum: Int
    ) =
        ServiceFactory.apiService.addGood2ShopCart(user_id, token, productId, systemSku, productNum)

    suspend fun deleteGood2ShopCart(
        user_id: String?,
        token: String?,
        cart_id: String?
    ) =
        ServiceFactory.apiService.deleteGood2ShopCart(user_id, token, cart_id)

    suspend fun queryWechatOrder(
        user_id: String?,
        token: String?,
        order_id: String?
    ) =
        ServiceFactory.apiService.queryWechatOrder(user_id, token, order_id)

    suspend fun getSkuSpecs(
        productId: String?
    ) =
        ServiceFactory.apiService.getSkuSpecs(productId)
}
