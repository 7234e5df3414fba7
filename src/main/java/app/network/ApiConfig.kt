/*
 * Per-host recipe that ServiceRegistry reads when building a Retrofit service: interceptors added
 * after the header one, one converter and a call adapter built from ApiOptions.
 */
package app.network

import app.api.ApiOptions
import okhttp3.Interceptor
import retrofit2.CallAdapter
import retrofit2.Converter

/**
 * How the SDK talks to one API: its interceptors, converter, headers and call adapter.
 */
interface ApiConfig {
    fun interceptors(): List<Interceptor>
    fun converterFactory(): Converter.Factory
    fun headers(): Map<String, String>
    fun callAdapterFactory(apiOptions: ApiOptions): CallAdapter.Factory
}
