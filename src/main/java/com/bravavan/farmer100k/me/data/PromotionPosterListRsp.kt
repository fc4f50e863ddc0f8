/*
 * One promotion poster record; all fields are nullable strings that default to empty.
 */
package com.bravavan.farmer100k.me.data

data class PromotionPosterListRsp (

    var created_at: String? = "",

    var id: String? = "",

    var image: String? = "",

    var is_delete: String? = "",

    var name: String? = "",

    var phrasal: String? = "",

    var updated_at: String? = ""

)
