package common.base.http

import common.base.annotation.BaseUrl

object RetrofitFactory {
    /** System property that, when set, replaces every service's @BaseUrl (e.g. a local server). */
    const val BASE_URL_PROPERTY = "api.baseUrl"

    /** Builds [clz] for the base URL of its @BaseUrl, or of the [BASE_URL_PROPERTY] setting. */
    fun <T> create(clz: Class<T>, config: BaseRetrofitConfig): T {
        val baseUrl = System.getProperty(BASE_URL_PROPERTY)
            ?: clz.getAnnotation(BaseUrl::class.java)?.value
            ?: throw IllegalArgumentException("${clz.name} has no @BaseUrl")
        return config.initRetrofit(baseUrl).create(clz)
    }
}
