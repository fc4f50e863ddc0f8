/*
 * Holds a product's details as text fields, each one nullable and defaulting to an empty string.
 */
package com.bravavan.farmer100k.home.data

/**
 * Because every parameter has a default, it can be built with no arguments; even id and the
 * timestamps are kept as strings.
 */
data class OneProductDetailsRsp(var content:String? = "",
                                var created_at: String? = "",
                                var id:String? = "",
                                var image:String? = "",
                                var introduction:String? = "",
                                var status:String? = "",
                                var sub_title:String? = "",
                                var title:String? = "",
                                var type:String? = "",
                                var updated_at: String? = "",
                                var url:String? = ""){

}
