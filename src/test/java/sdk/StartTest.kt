/*
 * Tests of startup helpers: the order in which CountryUtil looks up the country, the device id's
 * format and stability, config enum parsing, and NngLink.unloadSdk posting the host's callback to
 * the main thread. CountryUtil's flags are static, so the country test resets cacheValid at the
 * end.
 */
package sdk

import android.os.Looper
import app.common.ActivityHolder
import app.device.CountryUtil
import app.device.DeviceIdProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import sdk.config.NngLink
import sdk.config.SdkConfig
import ui.UnloadCallbacks

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    @Config(qualifiers = "en-rGB")
    fun countryCodeFromLocaleThenCacheThenOverride() {
        val app = startSdk()
        CountryUtil.cacheValid = false
        assertEquals("GB", CountryUtil.getCountryCode(app))
        // With the cache valid, a non-empty cached country wins over the override.
        CountryUtil.cacheValid = true
        CountryUtil.cachedCountry = "KR"
        CountryUtil.overrideCountry = "JP"
        assertEquals("KR", CountryUtil.getCountryCode(app))
        // An empty cached value falls through to the override, and with no override either the
        // result is null.
        CountryUtil.cachedCountry = ""
        assertEquals("JP", CountryUtil.getCountryCode(app))
        CountryUtil.overrideCountry = null
        assertNull(CountryUtil.getCountryCode(app))
        CountryUtil.cacheValid = false
    }

    @Test
    fun deviceIdIsAStableMd5() {
        startSdk()
        val id = DeviceIdProvider.getInstance()!!.getDeviceUniqueId()
        // The id is M_ followed by 32 uppercase hex digits, the length of an MD5 digest, and
        // repeated calls return the same id.
        assertTrue(id, id.matches(Regex("M_[0-9A-F]{32}")))
        assertEquals(id, DeviceIdProvider.getInstance()!!.getDeviceUniqueId())
    }

    @Test
    fun buildTypeAndApiModeParse() {
        assertEquals(SdkConfig.BuildType.STAGE, SdkConfig.BuildType.parse("Stage"))
        // "deployGradle" parses to RELEASE, and an unknown api mode such as "nope" falls back to
        // REAL.
        assertEquals(SdkConfig.BuildType.RELEASE, SdkConfig.BuildType.parse("deployGradle"))
        assertEquals(SdkConfig.ApiMode.DEV, SdkConfig.ApiMode.parse("dev"))
        assertEquals(SdkConfig.ApiMode.REAL, SdkConfig.ApiMode.parse("nope"))
    }

    @Test
    fun unloadRunsTheCallbackOnTheMainThreadOnlyWhileActive() {
        startSdk()
        var calls = 0
        var onMain = false
        UnloadCallbacks.callback = { calls++; onMain = Looper.myLooper() == Looper.getMainLooper() }
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        assertTrue(ActivityHolder.active)
        // Called from a background thread, unloadSdk only posts the callback, so nothing runs
        // until the main looper is idled.
        val thread = Thread { NngLink.unloadSdk() }
        thread.start(); thread.join()
        assertEquals(0, calls)
        ShadowLooper.idleMainLooper()
        assertEquals(1, calls)
        assertTrue(onMain)

        // Once the activity is gone and ActivityHolder is no longer active, unloadSdk does not run
        // the callback again.
        activity.finish()
        ActivityHolder.currentActivity = null
        assertFalse(ActivityHolder.active)
        NngLink.unloadSdk()
        ShadowLooper.idleMainLooper()
        assertEquals(1, calls)
    }
}
