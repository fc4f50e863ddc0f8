package com.bravavan.farmer100k.store.data

/**
 * @Description 门店商品下单Bean
 */
data class AdoptedPlaceOrderDetail(
    var address_info: MyAddressRsp? = null,
    var order_product: MutableList<OrderProductRsp> = mutableListOf(),
    var postage: Int = 0
)
