/*
 * Holds one promotion article list entry; here click_num, is_delete and type_id are strings, and
 * id is non-nullable.
 */
package com.bravavan.farmer100k.me.data

data class PromotionArticlesListRsp(
    var click_num: String? = "",
    var content: String? = "",
    var created_at: String? = "",
    var id: Int = 0,
    var image: String? = "",
    var is_delete: String? = "",
    var title: String? = "",
    var type_id: String? = "",
    var updated_at: String? = ""
)
