package com.bravavan.farmer100k.common.http.parse

import com.bravavan.farmer100k.common.http.data.BaseResponse
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType

/**
 * Gson converter for the server's {code, msg, params} envelope. A BaseResponse is read field by
 * field: params is parsed into the declared type only when code is 200, so a failure whose params
 * has another shape (an empty array, a string) still reaches the app as a BaseResponse carrying
 * code and msg. Every other type, and request bodies, go through the plain Gson converter.
 */
class CustomGsonConverterFactory private constructor(private val gson: Gson) : Converter.Factory() {

    private val plain = GsonConverterFactory.create(gson)

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        if (getRawType(type) != BaseResponse::class.java) {
            return plain.responseBodyConverter(type, annotations, retrofit)
        }
        var paramsType = (type as? ParameterizedType)?.actualTypeArguments?.get(0) ?: Any::class.java
        if (paramsType is WildcardType) paramsType = paramsType.upperBounds[0]
        return EnvelopeConverter(gson, paramsType)
    }

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? =
        plain.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)

    private class EnvelopeConverter(private val gson: Gson, private val paramsType: Type) :
        Converter<ResponseBody, BaseResponse<Any?>> {

        override fun convert(value: ResponseBody): BaseResponse<Any?> = value.use { body ->
            val root = JsonParser.parseReader(body.charStream())
            if (!root.isJsonObject) throw JsonParseException("response is not a JSON object")
            val envelope = root.asJsonObject
            val code = envelope.get("code").orNull()?.asInt ?: -1
            val msg = envelope.get("msg").orNull()?.asString ?: ""
            val params: Any? = if (code == BaseResponse.REQUEST_SUCCESS) {
                envelope.get("params").orNull()?.let { gson.fromJson<Any?>(it, paramsType) }
            } else {
                null
            }
            BaseResponse(params, code, msg)
        }

        private fun JsonElement?.orNull(): JsonElement? = if (this == null || isJsonNull) null else this
    }

    companion object {
        @JvmStatic
        fun create(): CustomGsonConverterFactory = CustomGsonConverterFactory(Gson())
    }
}
