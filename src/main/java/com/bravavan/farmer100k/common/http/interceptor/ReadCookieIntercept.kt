/*
 * Takes a JWT from each response's Authorization headers and keeps it in jwt, which
 * WriteCookieIntercept also delegates to Preference under "jwt_key".
 */
package com.bravavan.farmer100k.common.http.interceptor

import common.base.ext.logd
import common.base.util.LogUtil
import common.base.util.Preference

import okhttp3.Interceptor

object ReadCookieIntercept {
    var jwt by Preference("jwt_key", "")

    // 拦截器
    fun create(): Interceptor {
        logd("cookie interceptor")
        return Interceptor { chain ->
            val original = chain.request()

            val response = chain.proceed(original)

            // the last Authorization header wins; empty when none is present
            val token = response.headers("Authorization").map { it.replace("Bearer", "").trim() }
                .lastOrNull() ?: ""

            LogUtil.e("GXL_TEST", "cookie interceptor --->token received=${token.isNotEmpty()}")

            // An empty token leaves the stored jwt as it was, so replies without the header keep
            // the earlier token; a header "Bearer abc" stores "abc".
            if (token.isNotEmpty()) {
                jwt = token
            }

            LogUtil.e("GXL_TEST", "cookie interceptor --->jwt stored=${jwt.isNotEmpty()}")

            return@Interceptor response
        }
    }
}
