/*
 * Holds one ordered product's fields; every field has a default, so an instance can be built with
 * no arguments.
 */
package com.bravavan.farmer100k.store.data

/**
 * Prices and postage stay nullable strings, while counts, flags and ids default to zero.
 */
data class OrderProductRsp(
    var image: String? = "",
    var first_image: String? = "",
    var title: String? = "",
    var cost_price: String? = "", // 成本价格
    var market_price: String? = "",
    var stock: Int = 0,
    var sale_stock: Int = 0,
    var postage: String? = "",//运费
    var is_enable: Int = 0,
    var status: Int = 0,
    var product_spec_cn: String? = "",//加入进货单的优惠商品规格
    var product_id: Int = 0,//加入进货单的优惠商品ID
    var system_sku: String? = "",
    var store_name: String? = "",
    var send_integral: Int = 0,//加入进货单的优惠商品提交订单获得积分
    var send_gold: Int = 0,//加入进货单的优惠商品提交订单获得金币
    var goods_num: Int = 0,
    var price: String? = "",
)
