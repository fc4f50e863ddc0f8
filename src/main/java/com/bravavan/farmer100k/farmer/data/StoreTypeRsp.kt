/*
 * Store type record where every field, id and sort included, is a nullable string defaulting to
 * empty.
 */
package com.bravavan.farmer100k.farmer.data

data class StoreTypeRsp(
    var created_at: String? = "",
    var id: String? = "",
    var image: String? = "",
    var name: String? = "",
    var product_type: String? = "",
    var sort: String? = "",
    var updated_at: String? = ""
)
