/*
 * Bundles an address, its product lines and integer postage, each with a default.
 */
package com.bravavan.farmer100k.store.data

data class PlaceOrderDetail(
    var address_info: MyAddressRsp? = null,
    var order_product:MutableList<OrderProductRsp> = mutableListOf(),
    var postage:Int = 0
)
