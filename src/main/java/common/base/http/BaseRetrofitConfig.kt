package common.base.http

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** How RetrofitFactory builds the client and the Retrofit of one service. */
abstract class BaseRetrofitConfig {
    open fun initOkHttpClient(): OkHttpClient = BaseOkHttpClient.create()

    open fun initRetrofit(baseUrl: String): Retrofit =
        BaseRetrofit.create(baseUrl, this, GsonConverterFactory.create())
}
