/*
 * Minimal ApiConfig with no interceptors and no extra headers; bodies go through Gson's converter
 * and calls through the same ApiCallAdapterFactory the other configs use.
 */
package app.network

import app.adapter.ApiCallAdapterFactory
import app.api.ApiOptions
import okhttp3.Interceptor
import retrofit2.CallAdapter
import retrofit2.Converter
import retrofit2.converter.gson.GsonConverterFactory

object GsonApiConfig : ApiConfig {
    override fun interceptors(): List<Interceptor> = ArrayList()

    override fun converterFactory(): Converter.Factory = GsonConverterFactory.create()

    override fun headers(): Map<String, String> = emptyMap()

    override fun callAdapterFactory(apiOptions: ApiOptions): CallAdapter.Factory = ApiCallAdapterFactory(apiOptions)
}
