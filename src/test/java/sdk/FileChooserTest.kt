/*
 * Robolectric tests of WebViewFileUploader's file chooser flow. onShowFileChooser either asks for
 * a missing permission or starts a chooser activity for a result, with request code 128. The
 * answer then comes back through the FileChooserFragment that the activity holds under
 * LIFECYCLE_FRAGMENT_TAG. The tests call that fragment's onActivityResult and
 * onRequestPermissionsResult directly, in place of the system delivering them. They then check
 * which Uri array the page's callback received.
 */
package sdk

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.core.content.FileProvider
import app.webview.upload.WebViewFileUploader
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ui.FileChooserFragment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileChooserTest {
    /**
     * sCache is a private static field, so it is reached by reflection and emptied before any file
     * URI is made in this test.
     */
    private val app = startSdk().also {
        // FileProvider caches each authority's roots; every test has its own files folder.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val uploader = WebViewFileUploader(activity)
    /**
     * Fields initialize in order, so the fragment is found only after the uploader has been built
     * on the line above.
     */
    private val fragment = activity.fragmentManager
        .findFragmentByTag(FileChooserFragment.LIFECYCLE_FRAGMENT_TAG) as FileChooserFragment
    /**
     * Holds the page's latest answer; a cancelled pick sets it back to null.
     */
    private var received: Array<Uri>? = null
    private val images = accepting("image/*")
    /**
     * Builds minimal chooser parameters with one accept type, open mode and capture off, so the
     * accept type alone decides the path taken.
     */
    private fun accepting(type: String) = object : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf(type)
        override fun isCaptureEnabled() = false
        override fun getTitle() = null
        override fun getFilenameHint() = null
        override fun createIntent() = Intent()
    }

    private fun assertCameraChooserStarted() {
        // Each read consumes the next started activity, so a second call sees the following one or
        // null.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(128, started.requestCode)
        assertEquals(Intent.ACTION_CHOOSER, started.intent.action)
        // The camera intent is the first of the chooser's initial intents, and its EXTRA_OUTPUT is
        // where the photo is to be written.
        val camera = started.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!![0] as Intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))
    }

    @Test
    fun cameraPhotoThenVideoPickEachAnswerThePage() {
        // With the camera granted, an image request goes straight to the chooser without a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        uploader.onShowFileChooser({ received = it }, images)
        assertCameraChooserStarted()
        // No camera runs here, so the test writes the file at cameraImagePath itself. An OK result
        // with null data then answers the page with that file's URI.
        val photo = File(uploader.cameraImagePath!!).apply { parentFile!!.mkdirs(); writeText("jpg") }
        fragment.onActivityResult(128, Activity.RESULT_OK, null)
        assertArrayEquals(arrayOf(Uri.fromFile(photo)), received)

        val video = Uri.parse("content://media/external/video/media/9")
        uploader.onShowFileChooser({ received = it }, accepting("video/*"))
        // For a picked file the result's data URI is passed to the page unchanged.
        fragment.onActivityResult(128, Activity.RESULT_OK, Intent().setData(video))
        assertArrayEquals(arrayOf(video), received)

        uploader.onShowFileChooser(ValueCallback { received = it }, images)
        // A cancelled result answers the page with null.
        fragment.onActivityResult(128, Activity.RESULT_CANCELED, null)
        assertNull(received)
    }

    @Test
    fun withoutPermissionTheChooserOpensOnceGranted() {
        // Denying the camera makes the image request ask for the permission first.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        uploader.onShowFileChooser({ received = it }, images)
        // The fragment asks the system through its permission request activity.
        val asked = shadowOf(activity).nextStartedActivityForResult
        val permissions = asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), permissions)
        // No chooser starts while the permission answer is pending.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        // The permission is granted before its result is delivered, in case the fragment checks
        // the current grant as well as the result array.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        fragment.onRequestPermissionsResult(asked.requestCode, permissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertCameraChooserStarted()
    }

    @Test
    fun aRefusedPermissionStillOpensAChooserWithGetContent() {
        // An audio request needs RECORD_AUDIO; the test checks that a refusal still ends in a
        // GET_CONTENT chooser.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        uploader.onShowFileChooser({ received = it }, accepting("audio/*"))
        val asked = shadowOf(activity).nextStartedActivityForResult
        fragment.onRequestPermissionsResult(asked.requestCode, arrayOf(Manifest.permission.RECORD_AUDIO),
            intArrayOf(PackageManager.PERMISSION_DENIED))
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
    }
}
