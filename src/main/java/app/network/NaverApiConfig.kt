/*
 * ApiConfig with the default interceptors and JsonConverterFactory, whose headers give a
 * User-Agent built from the system http.agent and the app id, plus the client id and secret of the
 * ServiceType.CAFE credentials.
 */
package app.network

import app.adapter.ApiCallAdapterFactory
import app.api.ApiOptions
import app.converter.JsonConverterFactory
import app.credentials.ServiceType
import app.interceptor.InterceptorProvider
import app.nng.NNG
import okhttp3.Interceptor
import retrofit2.CallAdapter
import retrofit2.Converter

object NaverApiConfig : ApiConfig {
    override fun interceptors(): List<Interceptor> = InterceptorProvider.defaultInterceptors()

    override fun converterFactory(): Converter.Factory = JsonConverterFactory()

    override fun headers(): Map<String, String> {
        val headers: MutableMap<String, String> = HashMap()
        // http.agent may be unset; String.format then writes the text null at the start of
        // User-Agent.
        val userAgent: String? = System.getProperty("http.agent")
        headers["User-Agent"] = String.format("%s  NAVER(client; glink; 100; %s)", userAgent, NNG.credentials.appId)
        headers["X-Naver-Client-Id"] = NNG.credentials.forService(ServiceType.CAFE).clientId
        headers["X-Naver-Client-Secret"] = NNG.credentials.forService(ServiceType.CAFE).clientSecret
        return headers
    }

    override fun callAdapterFactory(apiOptions: ApiOptions): CallAdapter.Factory = ApiCallAdapterFactory(apiOptions)
}
