/*
 * Completes a PermissionRequest by its code; unknown codes are ignored, and because the request is
 * removed before onAnswered runs, a repeated result runs nothing.
 */
package device

import android.app.Activity

object PermissionHandler {
    /** Drops the request and runs its onAnswered, granted or refused. */
    fun onPermissionsResult(activity: Activity, requestCode: Int, grantResults: IntArray) {
        val request = PermissionRequest.Registry.requests.get(requestCode) ?: return
        PermissionRequest.Registry.requests.remove(requestCode)
        request.onAnswered()
    }
}
