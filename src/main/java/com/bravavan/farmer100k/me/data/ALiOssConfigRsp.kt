/*
 * Holds object-storage credentials and the upload target as nullable fields, each defaulting to
 * empty text or zero.
 */
package com.bravavan.farmer100k.me.data

data class ALiOssConfigRsp(
    var AccessKeyId: String? = "",
    var AccessKeySecret: String? = "",
    var Bucket: String? = "",
    var Endpoint: String? = "",
    var Expiration: Int? = 0,
    var Region: String? = "",
    var SecurityToken: String? = "",
    var StatusCode: Int? = 0,
    var dir: String? = "",
    var host: String? = ""
)
