package common.base.http

import retrofit2.Converter
import retrofit2.Retrofit

object BaseRetrofit {
    fun create(baseUrl: String, config: BaseRetrofitConfig, converterFactory: Converter.Factory): Retrofit =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(config.initOkHttpClient())
            .addConverterFactory(converterFactory)
            .build()
}
