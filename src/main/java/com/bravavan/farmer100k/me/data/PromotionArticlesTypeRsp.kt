/*
 * Holds one promotion article type; id and name are never null.
 */
package com.bravavan.farmer100k.me.data

data class PromotionArticlesTypeRsp(
    var created_at: String? = "",
    var id: Int = 0,
    var is_delete: String? = "",
    var name: String = "",
    var updated_at: String? = ""
)
