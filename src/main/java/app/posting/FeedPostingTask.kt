package app.posting

import app.api.FeedService
import app.core.AppContextHolder
import app.credential.ServiceType
import app.entity.ErrorHandler
import app.registry.ServiceRegistry
import app.servicekey.JackpotSendServiceKey
import app.step.FeedStepData
import app.step.StepAction
import app.step.StepData
import com.navercorp.nng.android.sdk.upload.NNGStepwiseTaskService
import galtalin.GaltaLin

/**
 * Reads the feed from the FeedStepData stored by accept, so accept must have accepted data before
 * this runs.
 */
class FeedPostingTask(parentService: NNGStepwiseTaskService, postingPhase: StepAction) :
    StepExecutor(parentService, postingPhase) {
    private lateinit var apiAware: FeedStepData

    override fun cleanUp() {
    }

    /**
     * currentData is set before any check, so it holds the last offered data even when that data
     * is rejected.
     */
    override fun accept(data: StepData): Boolean {
        currentData = data
        if (data is FeedStepData) {
            // apiAware is assigned only here. doInBackground reads it, so it needs a prior accept
            // that reached this line.
            apiAware = data
            if (apiAware.feed == null) {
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
        val feed: ErrorHandler = apiAware.feed
        val networkFactory = AppContextHolder.credentialProvider()
        GaltaLin.log(ServiceRegistry.getInstance().lookup(FeedService::class.java, JackpotSendServiceKey.UPLOAD_SERVICE_KEY))
        val credential = networkFactory.credentialFor(ServiceType.NNG).value
        throw NullPointerException()
    }
}
