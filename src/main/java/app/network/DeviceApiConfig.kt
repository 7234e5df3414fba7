/*
 * Builds the request setup for device-facing calls: the default interceptors from
 * InterceptorProvider, DeviceConverterFactory for bodies and ApiCallAdapterFactory for calls. The
 * header map is rebuilt on each headers() call from build info, locale, time zone, device id and a
 * time-based signature.
 */
package app.network

import android.os.Build
import app.adapter.ApiCallAdapterFactory
import app.api.ApiOptions
import app.device.DeviceIdProvider
import app.interceptor.InterceptorProvider
import app.nng.NNG
import app.plug.DeviceConverterFactory
import app.signature.DeviceSignature
import okhttp3.Interceptor
import retrofit2.CallAdapter
import retrofit2.Converter
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DeviceApiConfig : ApiConfig {
    override fun interceptors(): List<Interceptor> = InterceptorProvider.defaultInterceptors()

    override fun converterFactory(): Converter.Factory = DeviceConverterFactory()

    override fun headers(): Map<String, String> {
        // This one timestamp feeds DeviceSignature.signature, so the signature is computed again
        // on every headers() call.
        val time: Long = System.currentTimeMillis()
        val headers: MutableMap<String, String> = HashMap()
        // The format slots fill in order: signature version, Android release, then manufacturer
        // and model joined by a space.
        headers["User-Agent"] = String.format("ANDROID/plug-%s(Android %s;%s)", DeviceSignature.version(), Build.VERSION.RELEASE, "${Build.MANUFACTURER} ${Build.MODEL}")
        headers["Accept-Encoding"] = "gzip"
        headers["signature"] = DeviceSignature.signature(time)
        headers["version"] = "20140411"
        // The !! throws NullPointerException when DeviceIdProvider returns no instance, so
        // headers() fails instead of omitting deviceId.
        headers["deviceId"] = DeviceIdProvider.getInstance()!!.getDeviceUniqueId()
        // When the context has no resources, both language and country are left out of the map.
        if (NNG.context.resources != null) {
            headers["language"] = NNG.context.resources.configuration.locale.toString()
            headers["country"] = NNG.context.resources.configuration.locale.country.uppercase(Locale.getDefault())
        }
        // The offset is in milliseconds at the current instant, so daylight saving is included
        // when in effect; UTC+9 gives 32400000.
        headers["DEVICE-TIME-ZONE-MS-OFFSET"] = TimeZone.getDefault().getOffset(Date().time).toString()
        headers["DEVICE-TIME-ZONE-ID"] = TimeZone.getDefault().id
        return headers
    }

    override fun callAdapterFactory(apiOptions: ApiOptions): CallAdapter.Factory = ApiCallAdapterFactory(apiOptions)
}
