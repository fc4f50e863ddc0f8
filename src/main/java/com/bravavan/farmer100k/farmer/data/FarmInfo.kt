/*
 * Describes a farm as a flat record of nullable strings, each defaulting to empty, so even its id
 * and status are kept as text.
 */
package com.bravavan.farmer100k.farmer.data

data class FarmInfo(
    var address: String? = "",
    var chanpin: String? = "",
    var chengli: String? = "",
    var content: String? = "",
    var created_at: String? = "",
    var guimo: String? = "",
    var id: String? = "",
    var image: String? = "",
    var lvli: String? = "",
    var name: String? = "",
    var status: String? = "",
    var updated_at: String? = "",
    var zhizhao: String? = ""
)
