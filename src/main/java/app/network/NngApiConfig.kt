/*
 * Sends the same headers as NaverApiConfig but with ServiceType.NNG credentials. It installs only
 * EncryptingInterceptor, so every request URL is rewritten, and converts bodies with
 * NngConverterFactory.
 */
package app.network

import app.adapter.ApiCallAdapterFactory
import app.api.ApiOptions
import app.converter.NngConverterFactory
import app.credentials.ServiceType
import app.nng.NNG
import okhttp3.Interceptor
import retrofit2.CallAdapter
import retrofit2.Converter

object NngApiConfig : ApiConfig {
    /**
     * Each call creates a new EncryptingInterceptor instance.
     */
    override fun interceptors(): List<Interceptor> = listOf<Interceptor>(EncryptingInterceptor())

    override fun converterFactory(): Converter.Factory = NngConverterFactory()

    override fun headers(): Map<String, String> {
        // A new map is built on each call, so a caller may change the result without affecting
        // later requests.
        val headers: MutableMap<String, String> = mutableMapOf()
        val userAgent: String? = System.getProperty("http.agent")
        headers["User-Agent"] = String.format("%s  NAVER(client; glink; 100; %s)", userAgent, NNG.credentials.appId)
        headers["X-Naver-Client-Id"] = NNG.credentials.forService(ServiceType.NNG).clientId
        headers["X-Naver-Client-Secret"] = NNG.credentials.forService(ServiceType.NNG).clientSecret
        return headers
    }

    override fun callAdapterFactory(apiOptions: ApiOptions): CallAdapter.Factory = ApiCallAdapterFactory(apiOptions)
}
