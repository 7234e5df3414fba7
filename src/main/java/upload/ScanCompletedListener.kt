/*
 * Takes the media scanner's completion for a scanned file and only writes the path and URI it was
 * given to the uploader's debug log.
 */
package upload

import android.media.MediaScannerConnection
import android.net.Uri
import app.webview.upload.WebViewFileUploader

/**
 * The media scan callback for the camera's photo.
 */
class ScanCompletedListener(private val uploader: WebViewFileUploader) :
    MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String?, uri: Uri?) {
        uploader.log.debug("onScanCompleted path=$path uri=$uri")
    }
}
