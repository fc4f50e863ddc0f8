/*
 * Bundles a farm's info and video, each defaulting to an empty instance instead of null.
 */
package com.bravavan.farmer100k.farmer.data

data class FarmsDetailsRsp(
    var farmInfo: FarmInfo? = FarmInfo(),
    var video: Video? = Video()
)
