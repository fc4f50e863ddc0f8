/*
 * Mutable holder for one product entry; every field has a default, so callers may omit any.
 */
package com.bravavan.farmer100k.home.data

data class DistributionGood(
    var product_id: Int = 0,
    var title: String?="",
    var is_hot: Int=0,
    var max_price: String?="",
    var min_price: String?="",
    var send_integral: String?="",
    var send_gold: String?="",
    var image: String="",
    var first_image: String?="",
    var sale_num: Int=0,
)
