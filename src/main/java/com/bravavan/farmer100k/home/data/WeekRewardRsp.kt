/*
 * Holds a mutable list of reward records beside integer count, page and range fields that default
 * to zero.
 */
package com.bravavan.farmer100k.home.data

data class WeekRewardRsp(

    var count: Int = 0,

    var curPage: Int = 0,

    var data: MutableList<RewardDetail> = mutableListOf(),

    var end: Int = 0,

    var pageSize: Int = 0,

    var start: Int = 0

) {

    /**
     * Keeps bonus and creation time as plain strings, unparsed.
     */
    data class  RewardDetail(

        var bonus: String? = "",

        var created_at: String? = ""

    )

}
