/*
 * Checks and requests runtime permissions, putting each pending request into
 * PermissionRequest.Registry so PermissionHandler.onPermissionsResult can find its callback by
 * request code.
 */
package app.device

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import app.webview.upload.Permission
import device.PermissionRequest
import ui.FileChooserFragment

object PermissionManager {
    /**
     * A null context counts as not granted; otherwise ContextCompat checks the permission's
     * manifest string.
     */
    fun hasPermission(context: Context?, permission: Permission): Boolean =
        context != null &&
            ContextCompat.checkSelfPermission(context, permission.permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Runs onAnswered at once when the permission is held; otherwise asks through the activity's
     * FileChooserFragment, whose result runs it once answered, granted or refused.
     */
    fun requestPermission(activity: Activity, permission: Permission, onAnswered: () -> Unit) {
        if (hasPermission(activity, permission)) {
            onAnswered()
            return
        }
        val request = PermissionRequest(onAnswered)
        // Registered before the request is sent, so the answer can look it up under the same code.
        PermissionRequest.Registry.requests.put(request.requestCode(), request)
        val fragment = activity.fragmentManager
            .findFragmentByTag(FileChooserFragment.LIFECYCLE_FRAGMENT_TAG) as FileChooserFragment
        fragment.requestPermissions(arrayOf(permission.permission), request.requestCode())
    }
}
