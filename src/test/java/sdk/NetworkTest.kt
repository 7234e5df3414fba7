/*
 * Tests of the API configs' header maps and of the OkHttp interceptors. Requests go to a local
 * ApiServer, and the tests read what it last received. The server is stopped after each test.
 */
package sdk

import android.net.Uri
import apiserver.ApiServer
import app.credentials.ServiceType
import app.device.DeviceIdProvider
import app.host.HostConfig
import app.network.DeviceApiConfig
import app.network.EncryptingInterceptor
import app.network.GsonApiConfig
import app.network.HeaderInterceptor
import app.network.NaverApiConfig
import app.network.NngApiConfig
import app.network.UriRequestBody
import app.nng.NNG
import app.security.MACManager
import credential.CredentialProvider
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.net.URLDecoder
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    private val app = startSdk()
    private val server = ApiServer()

    @After
    fun stop() = server.stop()

    /**
     * Builds a client with only the given interceptor and sends one request with its own X-Own
     * header. The response is closed so the connection is released.
     */
    private fun send(interceptor: Interceptor, path: String) {
        val client = OkHttpClient.Builder().addInterceptor(interceptor).build()
        client.newCall(Request.Builder().url(server.url + path).header("X-Own", "own").build()).execute().close()
    }

    /**
     * Header names are compared without case. The value is the list of values the server received
     * under that name.
     */
    private fun received(name: String) = server.lastHeaders.entries.first { it.key.equals(name, true) }.value

    @Test
    fun configsGiveTheirHeaders() {
        val naver = NaverApiConfig.headers()
        assertTrue(naver["User-Agent"]!!.endsWith("  NAVER(client; glink; 100; app-1)"))
        assertEquals("cafe-id", naver["X-Naver-Client-Id"])
        assertEquals("cafe-secret", naver["X-Naver-Client-Secret"])
        val nng = NngApiConfig.headers()
        assertEquals("nng-id", nng["X-Naver-Client-Id"])
        assertEquals("nng-secret", nng["X-Naver-Client-Secret"])
        assertTrue(GsonApiConfig.headers().isEmpty())

        // The signature is an HMAC of the current time in milliseconds when headers() ran. Every
        // millisecond between before and after is therefore a candidate; if 3 ms pass, 4
        // candidates are checked.
        val before = System.currentTimeMillis()
        val device = DeviceApiConfig.headers()
        val signed = (before..System.currentTimeMillis()).map { MACManager.hmac(it.toString()) }
        assertTrue(device["signature"] in signed)
        assertTrue(device["User-Agent"]!!.startsWith("ANDROID/plug-1.1.6(Android "))
        assertEquals(DeviceIdProvider.getInstance()!!.getDeviceUniqueId(), device["deviceId"])
        assertEquals(TimeZone.getDefault().id, device["DEVICE-TIME-ZONE-ID"])
    }

    @Test
    fun headerInterceptorSendsTheHostsHeadersBesideTheRequestsOwn() {
        send(HeaderInterceptor(HostConfig.NNG), "v1/ping")
        assertEquals(listOf("own"), received("X-Own"))
        assertEquals(listOf("nng-id"), received("X-Naver-Client-Id"))
    }

    @Test
    fun encryptingInterceptorSendsTheSignedUrlOrThePlainOne() {
        send(EncryptingInterceptor(), "v1/feeds?page=2")
        // Splits the parameters that come after page=2& into a name-to-value map, which is where
        // timestamp and signature appear.
        val query = server.lastUri.substringAfter("page=2&").split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
        val plainUrl = server.url + "v1/feeds?page=2"
        // The signature is the HMAC of the plain URL followed by the timestamp. It arrives
        // URL-encoded, so it is decoded before the comparison.
        assertEquals(MACManager.hmac(plainUrl + query["timestamp"]), URLDecoder.decode(query["signature"], "UTF-8"))

        // An empty key can't sign.
        NNG.credentials = CredentialProvider("app-1", mapOf(ServiceType.NNG to CredentialProvider.Credential("nng-id", "")))
        // With an empty secret the interceptor sends the URL unchanged, with no timestamp or
        // signature added.
        send(EncryptingInterceptor(), "v1/feeds?page=3")
        assertEquals("/v1/feeds?page=3", server.lastUri)
    }

    @Test
    fun uriRequestBodyStreamsTheContentUrisBytes() {
        val uri = Uri.parse("content://photos/1")
        val bytes = byteArrayOf(1, 2, 3, 4, 5)
        // Registers the bytes the content resolver will return when this URI is opened.
        shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))
        val body = UriRequestBody(uri, app.contentResolver, "file")
        val sink = Buffer()
        // writeTo copies the URI's stream into the sink, so the sink ends up holding exactly the
        // registered bytes.
        body.writeTo(sink)
        assertArrayEquals(bytes, sink.readByteArray())
        assertEquals("multipart/form-data", body.contentType().toString())
    }
}
