package com.bravavan.farmer100k.home.data

/**
 * Both lists default to empty, so an instance built without arguments never holds null lists.
 */
data class IndexData(
    var banner: List<Banner> = ArrayList(),
    var distributionGoods: List<DistributionGood> = ArrayList()
)
