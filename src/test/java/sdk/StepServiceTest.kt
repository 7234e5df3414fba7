/*
 * Tests of NNGStepwiseTaskService and PhotoUploadTask. StepData carries an ordered list of
 * actions. The service runs a task for the current action and then either advances to the next
 * action and enqueues it, or finishes the step with a message. Running tasks are tracked by step
 * id so a cancel can reach them. RecordingService overrides the enqueue and finish calls to record
 * them instead of running further.
 */
package sdk

import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import android.provider.OpenableColumns
import apiserver.ApiServer
import app.entity.ErrorHandler
import app.entity.PhotoContent
import app.entity.PhotoUriContent
import app.host.HostConfig
import app.posting.PhotoUploadTask
import app.step.FeedStepData
import app.step.PhotoStepData
import app.step.StepAction
import app.step.StepAction.API_CALL
import app.step.StepAction.PHOTO_UPLOAD
import app.step.StepData
import com.navercorp.nng.android.sdk.upload.NNGStepwiseTaskService
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboCursor
import java.io.ByteArrayInputStream

/** Records what the service would queue and finish, without running it. */
class RecordingService : NNGStepwiseTaskService() {
    /**
     * Each enqueued step's action, in call order.
     */
    val queued = mutableListOf<StepAction?>()
    /**
     * Each finish message, in call order.
     */
    val finished = mutableListOf<String?>()
    override fun enqueueStep(data: StepData) { queued += data.action }
    override fun finishStep(data: StepData, message: String?) { finished += message }
}

@RunWith(RobolectricTestRunner::class)
class StepServiceTest {
    private val app = startSdk()
    private val photoUri = Uri.parse("content://photos/7")

    /**
     * A DISPLAY_NAME cursor gives the upload its file name, "seven.jpg".
     */
    private fun registerPhotoName() = shadowOf(app.contentResolver).setCursor(photoUri, RoboCursor().apply {
        setColumnNames(listOf(OpenableColumns.DISPLAY_NAME))
        setResults(arrayOf(arrayOf<Any>("seven.jpg")))
    })

    @Test
    fun serviceUploadsThePhotoAndPostsTheFeed() {
        val server = ApiServer()
        HostConfig.NNG.baseUrl = server.url
        HostConfig.JACKPOT.baseUrl = server.url
        val bytes = byteArrayOf(9, 8, 7, 6)
        registerPhotoName()
        // The supplier gives a fresh stream each time the URI is opened.
        shadowOf(app.contentResolver).registerInputStreamSupplier(photoUri) { ByteArrayInputStream(bytes) }
        // Only the "p" entry is a URI photo, so exactly one photo is uploaded, and the feed lists
        // that photo's id alone.
        val data = FeedStepData(listOf(PHOTO_UPLOAD, API_CALL), mapOf("p" to PhotoUriContent(photoUri), "q" to PhotoContent()), ErrorHandler("hello"))
        val service = Robolectric.buildService(NNGStepwiseTaskService::class.java, Intent().putExtra("PARAM_STEP_DATA", data as Parcelable))
            .create().startCommand(0, 1).get()
        // Waits until the feed has been posted and no task is still registered.
        waitFor { server.feeds.size == 1 && service.runningTasks.isEmpty() }
        assertArrayEquals(bytes, server.photos.single().bytes)
        assertEquals("seven.jpg", server.photos.single().fileName)
        assertEquals("hello", server.feeds.single()["contents"])
        // The feed refers to the id the server gave the uploaded photo.
        assertEquals(listOf("photo-1"), server.feeds.single()["photos"])
        server.stop()
    }

    @Test
    fun cancelActionCancelsTheRunningTask() {
        val service = Robolectric.buildService(NNGStepwiseTaskService::class.java).create().get()
        val data = StepData(listOf(PHOTO_UPLOAD)).apply { id = 5 }
        val task = PhotoUploadTask(service, PHOTO_UPLOAD)
        task.isExecutable(data)
        // The task is registered under id 5, matching data.id, so the cancel request can find it.
        service.runningTasks[5] = task
        // The intent carries the same step data, so the service looks the task up by its id, 5.
        val cancel = Intent().putExtra("PARAM_STEP_DATA", data as Parcelable).putExtra("PARAM_POSTING_SERVICE_ACTION", 2)
        service.onStartCommand(cancel, 0, 1)
        assertTrue(task.isCancelled)
        assertEquals(StepAction.CANCEL, data.action)
        assertTrue(service.runningTasks.isEmpty())
    }

    @Test
    fun advanceStepMovesThroughTheActions() {
        val service = RecordingService()
        val data = StepData(listOf(PHOTO_UPLOAD, API_CALL))
        // The first call moves from PHOTO_UPLOAD to API_CALL. The second runs past the last action
        // and yields DONE.
        service.advanceStep(data)
        service.advanceStep(data)
        assertEquals(listOf(API_CALL, StepAction.DONE), service.queued)
    }

    @Test
    fun photoTaskAcceptsOnlyUriPhotosAndFinishesWithoutAUri() {
        val service = RecordingService()
        val cancelled = PhotoStepData(listOf(PHOTO_UPLOAD), mapOf("p" to PhotoUriContent(photoUri))).apply { action = StepAction.CANCEL }
        // A step whose action is already CANCEL is refused.
        assertFalse(PhotoUploadTask(service, PHOTO_UPLOAD).accept(cancelled))
        // A photo entry that is not URI content is refused.
        assertFalse(PhotoUploadTask(service, PHOTO_UPLOAD).accept(PhotoStepData(listOf(PHOTO_UPLOAD), mapOf("p" to PhotoContent()))))

        val task = PhotoUploadTask(service, PHOTO_UPLOAD)
        // URI content with a null URI is accepted, but running the task finishes the step with
        // "Photo Not Exist".
        assertTrue(task.accept(PhotoStepData(listOf(PHOTO_UPLOAD), mapOf("p" to PhotoUriContent(null)))))
        task.doInBackground()
        assertEquals(listOf("Photo Not Exist"), service.finished)
    }

    @Test
    fun aFailedUploadFinishesTheStepWithoutAdvancing() {
        // Nothing is expected to listen on port 9 of the local host, so the upload request fails.
        HostConfig.NNG.baseUrl = "http://127.0.0.1:9/"
        val service = Robolectric.buildService(RecordingService::class.java).create().get()
        registerPhotoName()
        val task = PhotoUploadTask(service, PHOTO_UPLOAD)
        task.accept(PhotoStepData(listOf(PHOTO_UPLOAD), mapOf("p" to PhotoUriContent(photoUri))))
        // The failed upload returns null and finishes the step with "Photo Upload Failed".
        assertEquals(null, task.doInBackground())
        assertEquals(listOf("Photo Upload Failed"), service.finished)
    }
}
