/*
 * Mutable data holder for one cart entry: every field has a default, so it can be built with no
 * arguments, with product_num starting at 1 and isSelect at false.
 */
package com.bravavan.farmer100k.store.data

data class ShopCartRsp(
    var product_id: Int = 0,
    var created_at: String? = "",
    var goods_id: String? = "",
    var id: Int = 0,
    var image: String? = "",
    var first_image: String? = "",
    var price: String? = "",
    var title: String? = "",
    var product_num: Int = 1,
    var status: Int = 0,
    var product_spec_cn: String? = "",
    var system_sku: String? = "",
    var isSelect: Boolean = false
)
