package com.bravavan.farmer100k.store.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Detail of one retail or adoption product. image is a JSON array of URLs; content is the HTML
 * body, contract the HTML subscription agreement of adoption products. start_time is in seconds.
 */
@Parcelize
data class RetailGoodsDetail(
    var id: Int = 0,
    var title: String? = "",
    var sub_title: String? = "",
    var image: String? = "",
    var first_image: String? = "",
    var min_price: String? = "",
    var max_price: String? = "",
    var send_gold: Float = 0f,
    var send_integral: String? = "",
    var sale_num: Int = 0,
    var remain_stock: Int = 0,
    var stock_unit: String? = "",
    var postage: String? = "",
    var content: String = "",
    var cycle: String? = "",
    var start_time: Long = 0,
    var farm_id: Int = 0,
    var contract: String? = ""
) : Parcelable
