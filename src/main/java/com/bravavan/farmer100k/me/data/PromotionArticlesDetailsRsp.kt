/*
 * Holds one promotion article's details as a mutable data class whose fields are all nullable.
 */
package com.bravavan.farmer100k.me.data

data class PromotionArticlesDetailsRsp(
    var click_num: Int? = 0,
    var content: String? = "",
    var created_at: String? = "",
    var id: Int? = 0,
    var image: String? = "",
    var is_delete: Int? = 0,
    var title: String? = "",
    var type_id: Int? = 0,
    var updated_at: String? = ""
)
