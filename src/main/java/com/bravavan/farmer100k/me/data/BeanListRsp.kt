/*
 * Describes one page of a listing: paging fields plus a list of Details entries, where the list
 * starts empty and the numeric paging fields start at zero.
 */
package com.bravavan.farmer100k.me.data

data class BeanListRsp(
    var count: String? = "",
    var curPage: String? = "",
    var data: List<Details>  = mutableListOf(),
    var end: Int = 0,
    var pageSize: Int = 0,
    var start: Int = 0
) {
    /**
     * Each entry keeps every field as nullable text.
     */
    data class Details(

        var head: String? = "",
        var created_at: String? = "",
        var point: String? = "",
        var user_id: String? = "",
        var title: String? = "",
        var point_type: String? = "",
    )
}
