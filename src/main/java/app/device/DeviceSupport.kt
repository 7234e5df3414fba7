/*
 * Version check against Build.VERSION_CODES.M, API level 23; lower levels answer false.
 */
package app.device

import android.os.Build

object DeviceSupport {
    /** Whether this platform level reports an HTTP error's status code to a WebViewClient. */
    fun isSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
}
