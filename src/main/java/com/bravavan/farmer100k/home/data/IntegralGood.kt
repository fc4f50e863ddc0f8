/*
 * Holds one product record as a mutable data class, so equality, copy and toString all follow its
 * constructor fields.
 */
package com.bravavan.farmer100k.home.data

/**
 * The text fields accept null, except image, which defaults to an empty string but cannot be null;
 * the Int fields have no defaults, so callers must always supply them.
 */
data class IntegralGood(var product_id:Int,
                        var title:String? = "",
                        var is_hot:Int,
                        var max_price:String? = "",
                        var min_price:String? = "",
                        var start_at:String? = "",
                        var first_image:String? = "",
                        var image:String = "",
                        var send_gold:Int,
                        var end_at:String? = "",
                        var send_money:Int,
                        var farm_id:Int){

}
