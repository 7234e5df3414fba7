/*
 * Exposes the SDK version and signs a time value by passing its decimal string to MACManager.hmac.
 */
package app.signature

import app.security.MACManager
import sdk.config.SdkConfig

object DeviceSignature {
    fun version(): String = SdkConfig.sdkVersion

    /** The time's signature, keyed by the NNG client secret. */
    fun signature(time: Long): String = MACManager.hmac(time.toString())
}
