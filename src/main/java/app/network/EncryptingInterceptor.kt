/*
 * Rewrites each request's URL to the form returned by MACManager.getEncryptUrl and passes the
 * rebuilt request on; all other request parts are kept.
 */
package app.network

import app.device.KeyboardDetector
import app.security.MACManager
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class EncryptingInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request.Builder = chain.request().newBuilder()

        val url: String = chain.request().url().toString()

        var encryptedUrl: String = url
        // If getEncryptUrl throws an Exception, it is logged and encryptedUrl stays the plain URL,
        // so the request still goes out.
        try {
            try {
                encryptedUrl = MACManager.getEncryptUrl(url)
            } catch (exception: Exception) {
                KeyboardDetector.logger.logError(exception)
            }
        } catch (throwable: Throwable) {
            // any other failure keeps the plain URL
        }
        request.url(encryptedUrl)
        return chain.proceed(request.build())
    }
}
