package com.bravavan.farmer100k.common.base.response

/**
 * @description 业务说明:接口无返回数据时使用的数据类
 */
class EmptyRsp
