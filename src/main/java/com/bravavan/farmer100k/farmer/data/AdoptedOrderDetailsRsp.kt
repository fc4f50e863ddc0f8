/*
 * Holds the details of one adopted order; every field except is_pay and order_status is a nullable
 * String that defaults to empty, and those two are Ints that default to 0.
 */
package com.bravavan.farmer100k.farmer.data

data class AdoptedOrderDetailsRsp(
    var created_at: String? = "",
    var cycle: String? = "",
    var end_at: String? = "",
    var goods_id: String? = "",
    var goods_num: String? = "",
    var first_image: String? = "",
    var integral: String? = "",
    var is_pay: Int = 0,
    var order_id: String? = "",
    var order_status: Int = 0,
    var pay_at: String? = "",
    var start_at: String? = "",
    var title: String? = "",
    var total_integral: String? = "",
    var wait_gold_point: String? = "",
    var wait_money: String? = "",
    var product_spec_cn: String? = "",
    var sale_price: String? = "",
    var total_price: String? = ""
)
