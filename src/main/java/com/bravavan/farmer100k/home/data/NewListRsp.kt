package com.bravavan.farmer100k.home.data

/**
 * One page of news. data defaults to an empty list rather than null.
 */
data class NewListRsp(
    var count: Int = 0,
    var curPage: Int = 0,
    var data: List<Details> = ArrayList(),
    var end: Int = 0,
    var pageSize: Int = 0,
    var start: Int = 0
) {
    /**
     * One news item; url is the article page, time is shown under the title.
     */
    data class Details(
        var title: String? = "",
        var url: String? = "",
        var image: String? = "",
        var time: String? = ""
    )
}
