/*
 * Helpers for the Robolectric tests. startSdk passes the test application and a CredentialProvider
 * with fixed CAFE and NNG ids and secrets to NNG.init, and returns the application. Tests call it
 * before code that needs the SDK. waitFor runs main-looper work until a condition holds.
 */
package sdk

import android.app.Application
import app.credentials.ServiceType
import app.nng.NNG
import credential.CredentialProvider
import org.robolectric.RuntimeEnvironment

/** Starts the SDK on the test's application, as a host app does. */
fun startSdk(): Application {
    val app = RuntimeEnvironment.getApplication()
    // A device has an Android id; Robolectric's settings start without one.
    android.provider.Settings.Secure.putString(app.contentResolver, "android_id", "a1b2c3")
    NNG.init(app, CredentialProvider("app-1", mapOf(
        ServiceType.CAFE to CredentialProvider.Credential("cafe-id", "cafe-secret"),
        ServiceType.NNG to CredentialProvider.Credential("nng-id", "nng-secret"))))
    return app
}

/** Waits up to ten seconds, running the main looper, until the condition holds. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < end) {
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        Thread.sleep(20)
    }
    // The condition is checked once more after the loop, so a timeout throws IllegalStateException
    // instead of returning quietly.
    check(condition()) { "condition not met in time" }
}
