package com.bravavan.farmer100k.me.data

//更新实体类

data class UpdateApkRsp(
    //版本号
    var version: Int,
    //是否更新
    var is_update: Int,
    //包的下载地址
    var href: String,
    //更新的说明
    var updateInformation: String?
)
