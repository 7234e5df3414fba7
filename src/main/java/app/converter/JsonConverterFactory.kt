/*
 * Retrofit converter factory that hands both request and response bodies to a Gson converter built
 * on the shared JsonUtil.gson, so every subclass serializes with the same Gson settings; the
 * subclasses differ only in type.
 */
package app.converter

import json.JsonUtil
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.Type

/**
 * JSON bodies through Gson.
 */
open class JsonConverterFactory : Converter.Factory() {
    /**
     * Created once per factory instance; every converter it hands out reads and writes with
     * JsonUtil.gson.
     */
    private val gson = GsonConverterFactory.create(JsonUtil.gson)

    override fun responseBodyConverter(
        type: Type, annotations: Array<Annotation>, retrofit: Retrofit
    ): Converter<ResponseBody, *>? = gson.responseBodyConverter(type, annotations, retrofit)

    override fun requestBodyConverter(
        type: Type, parameterAnnotations: Array<Annotation>, methodAnnotations: Array<Annotation>, retrofit: Retrofit
    ): Converter<*, RequestBody>? = gson.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)
}

/** The NNG API's JSON bodies. */
class NngConverterFactory : JsonConverterFactory()
