/*
 * Holds one banner's image, link, name and status; every field defaults to empty or zero.
 */
package com.bravavan.farmer100k.home.data

data class Banner(
    var created_at: String = "",
    var id: Int = 0,
    var image: String = "",
    var name: String = "",
    var status: Int = 0,
    var updated_at: String = "",
    var url: String = ""
)
