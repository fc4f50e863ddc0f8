/*
 * Data holder whose fields, id and sort included, are all non-null Strings defaulting to empty.
 */
package com.bravavan.farmer100k.store.data

data class StoreSort(
    var created_at: String = "",
    var id: String = "",
    var image: String = "",
    var name: String = "",
    var product_type: String = "",
    var sort: String = "",
    var updated_at: String = ""
)
