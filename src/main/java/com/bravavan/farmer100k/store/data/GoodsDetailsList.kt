/*
 * Holds one page of a product listing: paging fields around a list of Details records, each with a
 * product's id, images, title, price bounds and sale count.
 */
package com.bravavan.farmer100k.store.data

data class GoodsDetailsList(
    var count: String = "",
    var curPage: String = "",
    var data:List<Details> = ArrayList(),
    var end: String = "",
    var pageSize: Int = 0,
    var start: Int=0
){
    /**
     * Some fields here are nullable and others default to empty strings, so readers must handle
     * both null and empty values.
     */
    data class Details(
        var product_id: String = "",
        var image: String = "",
        var first_image: String? = "",
        var is_hot: String = "",
        var sale_num: String? = "",
        var max_price: String? = "",
        var min_price: String? = "",
        var send_gold: String = "",
        var send_integral: String = "",
        var title: String = ""
    )

}
