/*
 * Holds one VR viewing entry from getFarmsVRList: the live entry's fields, less more_watch.
 */
package com.bravavan.farmer100k.home.data

data class FarmsVRInfoRsp(
    var created_at: String? = "",
    var farm_id: String? = "",
    var id: String? = "",
    var image: String? = "",
    var name: String? = "",
    var resources: String? = "",
    var updated_at: String? = "",
    var url: String? = ""
)
