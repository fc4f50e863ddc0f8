/*
 * Builds ApiService lazily on first access from RetrofitFactory with a MyRetrofitConfig.
 */
package com.bravavan.farmer100k.common.http.api

import com.bravavan.farmer100k.common.http.MyRetrofitConfig
import common.base.http.RetrofitFactory

object ServiceFactory {

    val apiService: ApiService by lazy {
        RetrofitFactory.create(ApiService::class.java, MyRetrofitConfig())
    }
}
