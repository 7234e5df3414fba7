/*
 * A Fragment that is its own LifecycleOwner and receives permission and activity results for file
 * uploads. Each framework lifecycle callback is passed both to the registry and to the observers
 * list. On create, start and resume the registry moves first. On pause, stop and destroy the
 * observers hear first, and the list is emptied after destroy. Permission results whose code
 * matches a registered PermissionRequest go to PermissionHandler, and others go to the framework.
 * Activity results with code 128 are turned into a Uri for the uploader set through
 * setFileUploader, then handed to that uploader's upload or chooser callback.
 */
package ui

import device.PermissionHandler
import device.PermissionRequest
import upload.ScanCompletedListener
import app.webview.upload.WebViewFileUploader
import app.common.ActivityHolder
import android.app.Activity.RESULT_OK
import android.app.Fragment
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import java.io.File

class FileChooserFragment : Fragment(), LifecycleOwner {

    private val lifecycleRegistry = LifecycleRegistry(this)
    private val observers = ArrayList<DefaultLifecycleObserver>()
    private var fileUploader: WebViewFileUploader? = null

    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }

    fun setFileUploader(fileUploader: WebViewFileUploader) = run {
        this.fileUploader = fileUploader
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        observers.forEach { it.onCreate(this) }
    }

    override fun onStart() {
        super.onStart()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        observers.forEach { it.onStart(this) }
    }

    override fun onResume() {
        super.onResume()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        observers.forEach { it.onResume(this) }
    }

    override fun onPause() {
        super.onPause()
        observers.forEach { it.onPause(this) }
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    }

    override fun onStop() {
        super.onStop()
        observers.forEach { it.onStop(this) }
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }

    override fun onDestroy() {
        super.onDestroy()
        observers.forEach { it.onDestroy(this) }
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        observers.clear()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        val requests = PermissionRequest.Registry.requests
        // Checks every value of the registry's sparse array; one match on request code is enough.
        val isSdkPermissionRequest = (0 until requests.size()).map { requests.valueAt(it) }
            .any { requestCode == it.requestCode() }
        if (isSdkPermissionRequest) {
            // Needs a current activity; the !! throws when ActivityHolder holds none.
            PermissionHandler.onPermissionsResult(
                ActivityHolder.currentActivity!!, requestCode, grantResults
            )
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (fileUploader != null) {
            // Kept in a local because the tagged fragment's field is cleared next; when that
            // fragment is this one, later results are ignored until setFileUploader is called
            // again.
            val uploader = fileUploader!!
            var result: Uri? = null
            uploader.log.debug("onResult start request=" + requestCode + " resultcode=" + resultCode)
            val fragmentManager = ActivityHolder.currentActivity?.fragmentManager
            val fragment = fragmentManager?.findFragmentByTag(LIFECYCLE_FRAGMENT_TAG)
            // Throws when no fragment carries LIFECYCLE_FRAGMENT_TAG or it is of another type,
            // since the cast is unchecked for null.
            val delegate = fragment as FileChooserFragment
            delegate.fileUploader = null

            if (requestCode == 128) {
                // A cancelled pick or a started fallback leaves result null, so the callback below
                // receives null. For example, with RESULT_OK and an existing cameraImagePath the
                // result is that file's Uri, and with a null path it is data?.data.
                if (resultCode == RESULT_OK && !uploader.fallbackStarted) {
                    val imageFile = uploader.cameraImagePath?.let { File(it) }
                    // An existing camera file of this request wins and is also media-scanned;
                    // otherwise (no camera file, as for a video or audio pick) the Intent's data
                    // Uri is used.
                    if (imageFile?.exists() == true) {
                        result = Uri.fromFile(imageFile)
                        val callback = ScanCompletedListener(uploader)
                        // The outer check already proved the file exists, so this scan always
                        // starts here; ScanCompletedListener gets the uploader once scanning ends.
                        if (imageFile.exists()) {
                            MediaScannerConnection.scanFile(
                                uploader.context!!,
                                arrayOf(Uri.fromFile(imageFile).toString()),
                                null,
                                callback
                            )
                        }
                    } else result = data?.data
                }
                // Only one callback is answered, uploadCallback first; either receives a
                // one-element array or null, and is cleared so it cannot be answered twice.
                if (uploader.uploadCallback != null) {
                    uploader.uploadCallback!!.onReceiveValue(result?.let { arrayOf(it) })
                    uploader.uploadCallback = null
                } else if (uploader.chooserCallback != null) {
                    val resultArray = if (result != null) arrayOf(result) else null
                    uploader.chooserCallback!!.onReceiveValue(resultArray)
                    uploader.chooserCallback = null
                }
                // Reset even when neither callback was set.
                uploader.fallbackStarted = false
                // A camera path answers only the request that made it.
                uploader.cameraImagePath = null
            }
        }
    }

    companion object {
        const val LIFECYCLE_FRAGMENT_TAG = "LIFECYCLE_FRAGMENT_TAG"
    }
}
