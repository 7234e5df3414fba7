/*
 * Runs the feed-posting step. accept admits only feed step data whose feed is present and whose
 * action is not CANCEL. doInBackground then posts that feed with the NNG client ID through the
 * upload FeedService. A successful post writes the server's id back to the feed and returns the
 * step data; a failure finishes the step with an error message.
 */
package app.posting

import app.api.FeedService
import app.credentials.ServiceType
import app.entity.ErrorHandler
import app.nng.NNG
import app.registry.ServiceRegistry
import app.servicekey.JackpotSendServiceKey
import app.step.FeedStepData
import app.step.StepAction
import app.step.StepData
import com.navercorp.nng.android.sdk.upload.NNGStepwiseTaskService
import galtalin.GaltaLin

class FeedPostingTask(parentService: NNGStepwiseTaskService, postingPhase: StepAction) :
    StepExecutor(parentService, postingPhase) {
    private lateinit var feedData: FeedStepData

    override fun cleanUp() {
    }

    override fun accept(data: StepData): Boolean {
        // currentData is replaced even when the data is then rejected, so later finishStep calls
        // refer to the last data offered.
        currentData = data
        if (data is FeedStepData) {
            // feedData is assigned only here. doInBackground reads it, so it needs a prior accept
            // that reached this line.
            feedData = data
            if (feedData.feed == null) {
                return false
            }
            if (currentData.action == StepAction.CANCEL) {
                return false
            }
        } else {
            return false
        }
        return true
    }

    override fun doInBackground(vararg stepData: StepData): Any? {
        val feed: ErrorHandler = feedData.feed
        val feedService = GaltaLin.log(ServiceRegistry.getInstance().lookup(FeedService::class.java, JackpotSendServiceKey.UPLOAD_SERVICE_KEY))
        val credential = NNG.credentials.forService(ServiceType.NNG)
        // The feed names the photos that the upload step kept.
        feed.photos = feedData.photos.values.mapNotNull { it.id }
        // An exception and a null body both give null here, and either ends the step as failed.
        val posted = runCatching { feedService.post(credential.clientId, feed).execute().body() }.getOrNull()
        if (posted == null) {
            taskService.finishStep(currentData, "Feed Posting Failed")
            return null
        }
        feed.id = posted.id
        return currentData
    }
}
