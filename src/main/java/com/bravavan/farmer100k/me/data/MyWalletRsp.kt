package com.bravavan.farmer100k.me.data

/**
 * 我的钱包数据
 */
data class MyWalletRsp(
    var amount: String? = "", // 钱的数量
    var gold_point: String? = "", // 金豆数量
    var silver_point: String? = "", // 银豆数量
)
