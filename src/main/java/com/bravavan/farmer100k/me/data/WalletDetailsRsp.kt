/*
 * Holds one page of wallet detail records, with paging fields and a list of Details, each carrying
 * its own GoodsInfo list. Every property has a default, so all three classes can be built with no
 * arguments.
 */
package com.bravavan.farmer100k.me.data

data class WalletDetailsRsp(
    var count: String? = "",
    var curPage: String? = "",
    var data: List<Details> = ArrayList(),
    var end: Int = 0,
    var pageSize: Int = 0,
    var start: Int = 0
) {
    /**
     * goods_info is nullable, unlike the outer data list, so readers must handle null.
     */
    data class Details(
        var title: String? = "",
        var created_at: String? = "",
        var pay_at: String? = "",
        var goods_info: List<GoodsInfo>? = listOf(),
        var id: String? = "",
        var is_pay: String? = "",
        var order_id: String? = "",
        var order_status : Int = 0,
        var pay_price: String? = "",
        var spend_type: Int = 0,
        var pay_type: Int = 0
    )

    data class GoodsInfo(
        var first_image: String? = "",
        var goods_num: String? = "",
        var image: String? = "",
        var sale_price: String? = "",
        var title: String? = ""
    )
}
