/*
 * Each request takes the next code from a process-wide counter that starts at 1, and the Registry
 * maps codes to the requests still waiting.
 */
package device

import android.util.SparseArray

/**
 * A permission request waiting for its answer, under its own request code.
 */
class PermissionRequest(val onAnswered: () -> Unit) {
    private val requestCode = nextRequestCode++

    fun requestCode(): Int = requestCode

    object Registry {
        val requests = SparseArray<PermissionRequest>()
    }

    private companion object {
        var nextRequestCode = 1
    }
}
