/*
 * One page of promotion detail records with paging counters; every field has a default, so an
 * empty page needs no arguments.
 */
package com.bravavan.farmer100k.me.data

/**
* 推荐详情返回
*/

data class PromotionDetailsRsp (

    var count: String? = "",

    var curPage: String? = "",

    var data: List<Details> = arrayListOf(),

    var end: Int = 0,

    var pageSize: Int = 0,

    var start: Int = 0

){
    /**
     * Each entry's text fields are nullable strings.
     */
    data class Details (

        var card: String? = "",

        var created_at: String? = "",

        var head: String? = "",

        var mobile: String? = "",

        var nickname: String? = ""
    )
}
