/*
 * A video linked to a farm by farm_id; every field is a nullable string that defaults to empty
 * rather than null.
 */
package com.bravavan.farmer100k.farmer.data

data class Video(
    var created_at: String? = "",
    var farm_id: String? = "",
    var id: String? = "",
    var image: String? = "",
    var more_watch: String? = "",
    var name: String? = "",
    var resources: String? = "",
    var updated_at: String? = "",
    var url: String? = ""
)
