/*
 * Holds one page of adopted orders from the list call, with paging counters kept beside the rows.
 * Each field has a default (empty string or zero), so an instance built without arguments holds
 * blanks and zeros.
 */
package com.bravavan.farmer100k.farmer.data

data class AdoptedOrderListRsp(
    var count: String? = "",
    var curPage: Int = 0,
    var data: List<Data> = emptyList(),
    var end: Int = 0,
    var pageSize: Int = 0,
    var start: Int = 0
) {
    /**
     * One order row. Prices, points and counts are kept as strings, while buy_type, is_pay and
     * order_status stay raw Ints.
     */
    data class Data(
        var buy_type: Int = 0,
        var created_at: String? = "",
        var cycle: String? = "",
        var goods_num: String? = "",
        var first_image: String? = "",
        var integral: String? = "",
        var is_pay: Int = 0,
        var logistics_num: String? = "",
        var order_id: String? = "",
        var order_status: Int = 0,
        var title: String? = "",
        var total_integral: String? = "",
        var total_price: String? = "",
        var product_spec_cn: String? = ""
    )
}
