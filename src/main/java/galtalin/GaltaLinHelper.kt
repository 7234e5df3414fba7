/*
 * Builds the shared parts of each log upload: a map of user, OS, SDK, locale and device fields,
 * and a path prefix picked from the SDK's API mode. Both are companion functions and the abstract
 * class itself holds no state.
 */
package galtalin

import android.os.Build
import app.device.CountryUtil
import app.device.DeviceIdProvider
import logging.Logger
import app.nng.NNG
import preference.JackpotUserStore
import sdk.config.SdkConfig

abstract class GaltaLinHelper {

    companion object {
        val logger = Logger.getLogger("GaltaLinHelper")

        fun buildCommonParams(): HashMap<String, String> {
            val params = HashMap<String, String>()
            params["service_id"] = "nng"
            val userStore = JackpotUserStore()
            // The stored user key defaults to 0L when absent, and 0 is reported as "__UNKNOWN__"
            // rather than as a number.
            val userKey = userStore.get(userStore.userKey, 0L) as Long
            params["user_key"] = if (userKey == 0L) "__UNKNOWN__" else userKey.toString()

            params["product"] = "sdk"
            params["os_name"] = "android"
            params["os_ver"] = Build.VERSION.RELEASE
            params["app_ver"] = SdkConfig.sdkVersion
            // A null country code becomes an empty string, so every value in the map is non-null.
            params["country"] = CountryUtil.getCountryCode(NNG.context) ?: ""
            val locale = NNG.context.resources.configuration.locale
            params["language"] = locale.language
            // With !!, a null DeviceIdProvider instance throws NullPointerException here.
            params["device_id"] = DeviceIdProvider.getInstance()!!.getDeviceUniqueId()
            params["device_model"] = Build.MANUFACTURER + " " + Build.MODEL
            return params
        }

        fun getBasePath(): String {
            // The prefix depends on the enum's position, not its name, so reordering apiMode's
            // constants changes each mode's path; ordinals 0 and 1 share the empty prefix.
            return when (SdkConfig.apiMode.ordinal) {
                0, 1 -> ""
                2 -> "/stage"
                else -> "/test"
            }
        }
    }
}
