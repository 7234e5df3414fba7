package device

import android.app.Activity
import android.content.pm.PackageManager

object PermissionHandler {
    /** Runs the request's onGranted when every permission was granted, then drops the request. */
    fun onPermissionsResult(activity: Activity, requestCode: Int, grantResults: IntArray) {
        val request = PermissionRequest.Registry.requests.get(requestCode) ?: return
        PermissionRequest.Registry.requests.remove(requestCode)
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            request.onGranted()
        }
    }
}
