/*
 * Holds one page of bonus records, with paging counters on the outer class and rows as nested
 * BonusDetail entries.
 */
package com.bravavan.farmer100k.home.data

data class BonusListRsp(
    var count: Int = 0,
    var curPage: Int = 0,
    var data: List<BonusDetail> = ArrayList(),
    var end: Int = 0,
    var pageSize: Int = 0,
    var start: Int = 0
) {
    /**
     * Every field is a nullable String that defaults to empty, so callers must handle both null
     * and numbers given as text.
     */
    data class BonusDetail(
        //金额
        var bonus: String? = "",
        var created_at: String? = "",
        var gold_point: String? = "",
        var head: String? = "",//用户头像
        var id: String? = "",
        var is_enable: String? = "",
        var level_id: String? = "",
        var level_name: String? = "",//等级title
        var mobile: String? = "",
        var nickname: String? = "",//用户名
        var status: String? = "",
        var time: String? = "",
        var updated_at: String? = "",
        var user_id: String? = "",
        var week: String? = ""
    )
}
