/*
 * Holds one star entry's text, image, link and timestamp fields as nullable strings that default
 * to empty when not supplied.
 */
package com.bravavan.farmer100k.home.data

data class StarEntryDetailsRsp(

    var created_at: String? = "",

    var desc: String? = "",

    var id: String? = "",

    var image: String? = "",

    var introduction: String? = "",

    var name: String? = "",

    var sub_title: String? = "",

    var updated_at: String? = "",

    var url: String? = ""
)
