/*
 * Returns Kotlin's shared empty read-only list on every call.
 */
package app.interceptor

import okhttp3.Interceptor

object InterceptorProvider {
    /** The interceptors every config starts from: none beyond the host's header interceptor. */
    fun defaultInterceptors(): List<Interceptor> = emptyList()
}
