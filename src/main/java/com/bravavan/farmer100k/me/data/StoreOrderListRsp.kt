/*
 * Models a paged list of store orders: a page wrapper holds paging values and a list of orders,
 * and each order holds its goods. Every field is a mutable var with a default, so a bare
 * construction gives empty strings, zeros and empty lists.
 */
package com.bravavan.farmer100k.me.data

/**
 * count and curPage are nullable strings, while start, end and pageSize are Ints; nothing here
 * checks them against the size of data.
 */
data class StoreOrderListRsp(var count: String? = "",
                             var curPage: String? = "",
                             var data: List<Details> = mutableListOf(),
                             var end: Int = 0,
                             var pageSize: Int = 0,
                             var start: Int = 0) {
    /**
     * One order; prices, postage and timestamps stay nullable strings for callers to parse, while
     * is_pay and order_status are Ints defaulting to 0.
     */
    data class Details(var created_at: String? = "",
                       var get_integral: String? = "",
                       var gold_point: String? = "",
                       var goods: List<Good> = mutableListOf(),
                       var id: String? = "",
                       var is_pay: Int = 0,
                       var logistics: String? = "",
                       var logistics_num: String? = "",
                       var order_id: String? = "",
                       var order_status: Int = 0,
                       var pay_at: String? = "",
                       var pay_price: String? = "",
                       var pay_type: String? = "",
                       var postage: String? = "",
                       var receive_address: String? = "",
                       var receive_at: String? = "",
                       var receive_mobile: String? = "",
                       var receive_name: String? = "",
                       var send_at: String? = "",
                       var spend_type: String? = "",
                       var store_name: String? = "",
                       var title: String? = "",
                       var updated_at: String? = "",
                       var user_id: String? = "")

    /**
     * One order line; goods_num and sale_price are strings, so totals need parsing first.
     */
    data class Good(var first_image: String? = "",
                    var goods_num: String? = "",
                    var image: String? = "",
                    var sale_price: String? = "",
                    var title: String? = "")

}
