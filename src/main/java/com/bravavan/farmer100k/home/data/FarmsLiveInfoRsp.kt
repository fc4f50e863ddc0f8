/*
 * Holds one live-stream entry from getFarmsLive; every field is a nullable String that defaults to
 * empty.
 */
package com.bravavan.farmer100k.home.data

data class FarmsLiveInfoRsp(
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
