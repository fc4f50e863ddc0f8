package com.bravavan.farmer100k.store.data

import com.bravavan.farmer100k.home.data.IntegralGood

/**
 * @Description 认养商品列表
 */
data class AdoptGoodsDetailsList(
    var count: String = "",
    var curPage: String = "",
    var data: MutableList<IntegralGood> = mutableListOf(),
    var end: String = "",
    var pageSize: Int = 0,
    var start: Int = 0
)
