/*
 * Signs strings with HMAC-SHA256 under the NNG client secret, and appends a millisecond timestamp
 * and its URL-encoded signature to a URL; it throws if NNG is not initialised or holds no NNG
 * credentials.
 */
package app.security

import android.util.Base64
import app.credentials.ServiceType
import app.nng.NNG
import java.net.URLEncoder
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object MACManager {
    /** HMAC-SHA256 of the message under the NNG client secret, in Base64. */
    fun hmac(message: String): String {
        val key = NNG.credentials.forService(ServiceType.NNG).clientSecret
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), "HmacSHA256"))
        return Base64.encodeToString(mac.doFinal(message.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    /** The URL with a timestamp and the HMAC of URL and timestamp appended as query parameters. */
    fun getEncryptUrl(url: String): String {
        val timestamp = System.currentTimeMillis().toString()
        val signature = URLEncoder.encode(hmac(url + timestamp), "UTF-8")
        val separator = if (url.contains('?')) "&" else "?"
        return "$url${separator}timestamp=$timestamp&signature=$signature"
    }
}
