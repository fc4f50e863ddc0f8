/*
 * Models one page of withdrawal records: paging fields with defaults, plus a mutable list of
 * Details entries, each with timestamps, pay and order status codes, a price string and a title.
 */
package com.bravavan.farmer100k.me.data

data class WithdrawalRecordRsp(
        var count: String? = "",
        var curPage: String? = "",
        var data: MutableList<Details> = mutableListOf(),
        var end: Int = 0,
        var pageSize: Int = 0,
        var start: Int = 0

) {

    data class Details(
            var created_at: String? = "",
            var id: String? = "",
            var is_pay: Int = 0,
            var order_status: Int = 0,
            var pay_at: String? = "",
            var pay_price: String? = "",
            var title: String? = ""

    )
}
