package com.bravavan.farmer100k.store.data

/**
 * @Description 门店认养商品创建订单返回
 */
data class CreateOrderRsp(
    var order_id: String
)
