/*
 * Runs the photo-upload step of a stepwise posting service. accept admits photo step data that is
 * not CANCEL and holds at least one PhotoUriContent. doInBackground then sends each such photo to
 * the upload PhotoService as a multipart file part named from the content provider's display name.
 * It writes the returned id and URL into the entry for the later feed step. A failed upload
 * finishes the step with an error and stops the loop.
 */
package app.posting

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import app.api.PhotoService
import app.credentials.ServiceType
import app.entity.PhotoContent
import app.entity.PhotoUriContent
import app.network.UriRequestBody
import app.nng.NNG
import app.registry.ServiceRegistry
import app.servicekey.JackpotSendServiceKey
import app.step.PhotoStepData
import app.step.StepAction
import app.step.StepData
import com.navercorp.nng.android.sdk.upload.NNGStepwiseTaskService
import galtalin.GaltaLin
import okhttp3.MultipartBody

class PhotoUploadTask(
    private val service: NNGStepwiseTaskService,
    postingPhase: StepAction
) :
    StepExecutor(service, postingPhase) {
    /**
     * The PhotoUriContent entries of the data last offered to accept.
     */
    private var matchCount = 0
    private lateinit var photoData: PhotoStepData

    /**
     * Cancels the step for the data last offered to accept.
     */
    override fun cleanUp() {
        if (taskService != null) {
            taskService.cancelStep(currentData)
        }
    }

    override fun accept(data: StepData): Boolean {
        currentData = data
        if (data is PhotoStepData) {
            if (data.action == StepAction.CANCEL) {
                return false
            }
            // photoData is set for any non-cancelled photo data before the count, so it is stored
            // even when accept returns false for lacking URI photos.
            photoData = data
        } else {
            return false
        }
        val photos: Map<String, PhotoContent> = data.photos
        // Reset so that a count from an earlier accept does not carry over.
        matchCount = 0
        for (key in photos.keys) {
            val photoContent: PhotoContent? = photos[key]
            if (photoContent != null && photoContent is PhotoUriContent) {
                matchCount++
            }
        }
        return matchCount >= 1
    }

    override fun doInBackground(vararg stepData: StepData): Any? {
        if (!photoData.photos.isEmpty()) {
            for (key in photoData.photos.keys) {
                // Only PhotoUriContent entries are uploaded; a null or any other content type is
                // skipped, as accept does not count it.
                val photoContent: PhotoUriContent = photoData.photos[key] as? PhotoUriContent ?: continue
                val imageUri: Uri? = photoContent.uri
                if (imageUri != null) {
                    val contentResolver: ContentResolver = service.contentResolver
                    // The query asks for all columns; a null cursor leaves part null.
                    val returnCursor = contentResolver.query(imageUri, null, null, null, null)
                    var part: MultipartBody.Part? = null
                    if (returnCursor != null) {
                        var fileName: String? = null
                        // Only the first row is read; an empty cursor leaves part null, which
                        // later ends the step as Photo Upload Failed.
                        if (returnCursor.moveToNext()) {
                            val nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                            fileName = returnCursor.getString(nameIndex)
                            val requestFile = UriRequestBody(imageUri, contentResolver, "file")
                            // The cursor is closed on both branches, before the part is built.
                            returnCursor.close()
                            part = MultipartBody.Part.createFormData("file", fileName, requestFile)
                        } else {
                            returnCursor.close()
                        }
                    }
                    val photoService = GaltaLin.log(
                        ServiceRegistry.getInstance()
                            .lookup(PhotoService::class.java, JackpotSendServiceKey.UPLOAD_SERVICE_KEY)
                    )
                    val credential = NNG.credentials.forService(ServiceType.NNG)
                    // The server's answer, the photo's id and URL, is kept for the feed; a failed
                    // call finishes the step.
                    val answer = part?.let { runCatching { photoService.upload(credential.clientId, it).execute().body() }.getOrNull() }
                    if (answer == null) {
                        taskService.finishStep(currentData, "Photo Upload Failed")
                        return null
                    }
                    photoContent.id = answer.id
                    photoContent.url = answer.url
                } else {
                    // A null URI finishes the step as Photo Not Exist, and the loop still goes on
                    // to the next entry.
                    if (taskService != null) {
                        taskService.finishStep(currentData, "Photo Not Exist")
                    }
                }
            }
        }
        // Reached once every entry is uploaded or skipped; the service then moves to the next step.
        return currentData
    }
}
