/*
 * Adds the headers from the host's ApiConfig to each request on top of its existing headers, then
 * proceeds down the chain.
 */
package app.network

import app.host.HostConfig
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class HeaderInterceptor constructor(val host: HostConfig) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request.Builder = chain.request().newBuilder()
        val headersBuilder: Headers.Builder = chain.request().headers().newBuilder()
        val headers: Map<String, String>? = host.apiConfig().headers()

        val keys: Set<String>? = headers?.keys
        if (headers != null && keys != null) {
            for (key in keys) {
                // add appends rather than replaces, so a key already on the request is sent twice,
                // carrying both values.
                headersBuilder.add(key, headers[key] as String)
            }
        }

        request.headers(headersBuilder.build())
        return chain.proceed(request.build())
    }
}
