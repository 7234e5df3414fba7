/*
 * Maps each permission kind to its Android manifest permission string.
 */
package app.webview.upload

import android.Manifest

enum class Permission(val permission: String) {
    CAMERA(Manifest.permission.CAMERA),
    MIC(Manifest.permission.RECORD_AUDIO)
}
