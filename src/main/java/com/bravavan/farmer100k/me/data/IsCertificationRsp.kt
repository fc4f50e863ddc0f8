package com.bravavan.farmer100k.me.data

/**
 * 实名认证是否支付实体类
 * is_pay  (0:未开启支付实名认证  1:没有支付支付状态)
 */
data class IsCertificationRsp(
    var is_pay:Int,
)
