package app.device

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import app.webview.upload.Permission
import device.PermissionRequest
import ui.FileChooserFragment

object PermissionManager {
    fun hasPermission(context: Context?, permission: Permission): Boolean =
        context != null &&
            ContextCompat.checkSelfPermission(context, permission.permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Runs onGranted at once when the permission is held; otherwise asks through the activity's
     * FileChooserFragment, whose result runs it once granted.
     */
    fun requestPermission(activity: Activity, permission: Permission, onGranted: () -> Unit) {
        if (hasPermission(activity, permission)) {
            onGranted()
            return
        }
        val request = PermissionRequest(onGranted)
        PermissionRequest.Registry.requests.put(request.requestCode(), request)
        val fragment = activity.fragmentManager
            .findFragmentByTag(FileChooserFragment.LIFECYCLE_FRAGMENT_TAG) as FileChooserFragment
        fragment.requestPermissions(arrayOf(permission.permission), request.requestCode())
    }
}
