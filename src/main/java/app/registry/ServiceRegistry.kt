/*
 * Caches Retrofit service proxies keyed by service class, key and the host's current base URL; on
 * a miss it builds an OkHttp client with the host's header interceptor followed by the config's
 * interceptors, then a Retrofit instance with the config's converter and call adapter.
 */
package app.registry

import app.api.ApiOptions
import app.network.HeaderInterceptor
import app.servicekey.JackpotSendServiceKey
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.util.concurrent.ConcurrentHashMap

/**
 * Builds once, and keeps, the Retrofit service of a key's host at its current base URL.
 */
class ServiceRegistry private constructor() {
    private val services = ConcurrentHashMap<List<Any>, Any>()

    fun <T> lookup(service: Class<T>, key: JackpotSendServiceKey): T {
        val host = key.host
        @Suppress("UNCHECKED_CAST")
        return services.getOrPut(listOf(service, key, host.baseUrl)) {
            val config = host.apiConfig()
            val client = OkHttpClient.Builder().addInterceptor(HeaderInterceptor(host))
            config.interceptors().forEach { client.addInterceptor(it) }
            Retrofit.Builder()
                .baseUrl(host.baseUrl)
                .client(client.build())
                .addConverterFactory(config.converterFactory())
                .addCallAdapterFactory(config.callAdapterFactory(ApiOptions()))
                .build()
                .create(service)
        } as T
    }

    companion object {
        private val instance = ServiceRegistry()

        @JvmStatic
        fun getInstance(): ServiceRegistry = instance
    }
}
