/*
 * Wraps a server reply behind KResponse, so shared code can read its success flag, its params
 * payload and its msg; success means code is exactly 200.
 */
package com.bravavan.farmer100k.common.http.data

import common.base.bean.KResponse

data class BaseResponse<T>(
    var params: T,
    var code: Int = -1,
    var msg: String=""
) : KResponse<T> {
    override fun isSuccess(): Boolean {
        return code == REQUEST_SUCCESS
    }

    override fun getKData(): T {
        return params
    }

    override fun getKMessage(): String {
        return msg
    }

    companion object {
        const val REQUEST_SUCCESS = 200
    }
}
