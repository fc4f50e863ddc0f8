/*
 * Adds "Bearer <jwt>" as the Authorization header of each outgoing request, where jwt is delegated
 * to Preference under the key ReadCookieIntercept uses.
 */
package com.bravavan.farmer100k.common.http.interceptor

import common.base.ext.logd
import common.base.util.Preference

import okhttp3.Interceptor

/**
 * 将token存入请求头
 */
object WriteCookieIntercept {
    var jwt by Preference("jwt_key", "")

    // 拦截器
    fun create(): Interceptor {
        logd("cookie interceptor")
        return Interceptor { chain ->
            val builder = chain.request().newBuilder()
            // With no token yet, the request goes out unchanged.
            if (jwt.isNotEmpty()) {
                builder.addHeader("Authorization", "Bearer $jwt")
            }
            return@Interceptor chain.proceed(builder.build())
        }
    }
}
