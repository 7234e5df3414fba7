/*
 * Robolectric tests of the GaltaLin log pipeline. GaltaLin.log stores rows in galtalin_table and
 * starts GaltaLinCollectSendService. The service runs GaltaLinCollectSendTask, which posts the
 * rows to the JACKPOT host, here a local ApiServer. Rows are gone after a successful send and kept
 * after a failed one. The task's callback is always given the task's id. Each test gets a new
 * instance, so init points the host at a fresh server and empties the table first.
 */
package sdk

import apiserver.ApiServer
import app.api.PhotoService
import app.host.HostConfig
import app.registry.ServiceRegistry
import app.servicekey.JackpotSendServiceKey
import com.navercorp.nng.android.sdk.statics.jackpot.GaltaLinCollectJobService
import com.navercorp.nng.android.sdk.statics.jackpot.GaltaLinCollectSendService
import database.JackpotLogDatabase
import galtalin.GaltaLin
import galtalin.GaltaLinCollectSendTask
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowJobService

@RunWith(RobolectricTestRunner::class)
class JackpotTest {
    private val app = startSdk()
    private val server = ApiServer()
    private val db = JackpotLogDatabase.instance.helper.writableDatabase

    init {
        HostConfig.JACKPOT.baseUrl = server.url
        db.delete("galtalin_table", null, null)
    }

    @After
    fun stop() = server.stop()

    /**
     * Counts the rows through a fresh query; use closes the cursor.
     */
    private fun rowCount() = JackpotLogDatabase.instance.helper.readableDatabase.query("galtalin_table", null, null, null, null, null, null).use { it.count }

    @Test
    fun loggedCallsReachTheServerWithCommonParams() {
        val photos = ServiceRegistry.getInstance().lookup(PhotoService::class.java, JackpotSendServiceKey.UPLOAD_SERVICE_KEY)
        // Two logged calls go out together as one send with two log entries.
        GaltaLin.log(photos)
        GaltaLin.log(photos)
        assertEquals(GaltaLinCollectSendService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // Robolectric does not run started services by itself, so the service is built and given
        // start id 1 here.
        val service = Robolectric.buildService(GaltaLinCollectSendService::class.java).create().startCommand(0, 1).get()
        waitFor { shadowOf(service).isStoppedBySelf }
        val send = server.logSends.single()
        val params = send["params"] as Map<*, *>
        // With no signed-in user the common params carry "__UNKNOWN__" as the user key.
        assertEquals("__UNKNOWN__", params["user_key"])
        assertEquals("android", params["os_name"])
        assertTrue((params["device_id"] as String).startsWith("M_"))
        assertEquals(listOf("PhotoService", "PhotoService"), (send["logs"] as List<*>).map { (it as Map<*, *>)["api"] })
        assertEquals(0, rowCount())
    }

    @Test
    fun withoutRowsTheCallbackIsCalledAndNothingSent() {
        var completed = 0L
        // With an empty table nothing is sent, but the callback still gets the task's id, 42.
        GaltaLinCollectSendTask(app, 42, { completed = it }).run()
        assertEquals(42L, completed)
        assertTrue(server.logSends.isEmpty())
    }

    @Test
    fun aFailedSendKeepsTheRowsAndStillCompletes() {
        GaltaLin.log(Runnable {})
        // Stopping the server makes the send fail, so the single row must survive.
        server.stop()
        var completed = 0L
        GaltaLinCollectSendTask(app, 7, { completed = it }).run()
        assertEquals(7L, completed)
        assertEquals(1, rowCount())
    }

    @Test
    fun aStartDuringASendQueuesOneMore() {
        val service = Robolectric.buildService(GaltaLinCollectSendService::class.java).create().get()
        // Setting sendTask makes the service behave as if a send is already running, so the next
        // start is queued instead of sent.
        service.sendTask = GaltaLinCollectSendTask(app, 1, null)
        service.onStartCommand(null, 0, 2)
        assertEquals(1, service.sendWaitQueue.size)
        // Completing send 1 drains the queue, and the service stops itself once nothing is left.
        service.sendCallback.onSendCompleted(1)
        assertTrue(service.sendWaitQueue.isEmpty())
        waitFor { shadowOf(service).isStoppedBySelf }
    }

    @Test
    fun jobServiceFinishesItsJobAfterTheSend() {
        val job = Robolectric.buildService(GaltaLinCollectJobService::class.java).create().get()
        // onStartJob returning true means the job keeps running until the send finishes and the
        // job is reported finished.
        assertTrue(job.onStartJob(null))
        waitFor { Shadow.extract<ShadowJobService>(job).isJobFinished }
    }
}
