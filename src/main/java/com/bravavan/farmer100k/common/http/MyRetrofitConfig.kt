/*
 * Sets up networking: the OkHttp client gets one interceptor that reads cookies and one that
 * writes them, and Retrofit is built on the given base URL with a custom Gson converter.
 */
package com.bravavan.farmer100k.common.http

import com.bravavan.farmer100k.common.http.interceptor.ReadCookieIntercept
import com.bravavan.farmer100k.common.http.interceptor.WriteCookieIntercept
import com.bravavan.farmer100k.common.http.parse.CustomGsonConverterFactory

import common.base.http.BaseOkHttpClient
import common.base.http.BaseRetrofit
import common.base.http.BaseRetrofitConfig

import okhttp3.OkHttpClient

import retrofit2.Retrofit

class MyRetrofitConfig : BaseRetrofitConfig() {
    override fun initOkHttpClient(): OkHttpClient {
        // The read interceptor is passed before the write one; the order they run in depends on
        // how BaseOkHttpClient registers them.
        return BaseOkHttpClient.create(
            ReadCookieIntercept.create(),
            WriteCookieIntercept.create()
        )
    }

    override fun initRetrofit(baseUrl: String): Retrofit {
        // This config object itself is handed to BaseRetrofit.create along with the converter
        // factory.
        return BaseRetrofit.create(baseUrl, this, CustomGsonConverterFactory.create())
    }
}
