package com.bravavan.farmer100k.home.data

/**
 * The lists default to empty, so an instance built without arguments never holds null lists.
 */
data class IndexData(
    var banner: List<Banner> = ArrayList(),
    var distributionGoods: List<DistributionGood> = ArrayList(),
    var integralGoods: List<IntegralGood> = ArrayList()
)
