package com.bravavan.farmer100k.me.data

/**
* 充值的时候回传的订单ID
*/
data class RechargeOrderRsp (

    var order_id: String? = ""

)
