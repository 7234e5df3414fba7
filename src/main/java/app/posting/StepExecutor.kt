/*
 * Runs one posting step on an executor: isExecutable records the data and asks accept,
 * executeOnExecutor submits doInBackground, and a StepData result goes to the task service, which
 * removes the running task and advances the step; cancel sets the volatile flag before cleanUp, so
 * a worker that finishes afterwards skips the hand-off.
 */
package app.posting

import app.step.StepAction
import app.step.StepData
import com.navercorp.nng.android.sdk.upload.NNGStepwiseTaskService
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

/**
 * One step of a post, run in the background like an AsyncTask. When doInBackground returns the
 * step's data, the service advances it to its next action.
 */
abstract class StepExecutor(
    @JvmField val taskService: NNGStepwiseTaskService,
    val postingPhase: StepAction
) {
    /** The data last offered to accept. */
    lateinit var currentData: StepData

    /** The data this task runs on; cancelStep marks it CANCEL. */
    lateinit var stepData: StepData

    private var future: Future<*>? = null

    @Volatile
    var isCancelled = false
        private set

    abstract fun accept(data: StepData): Boolean
    abstract fun cleanUp()
    abstract fun doInBackground(vararg stepData: StepData): Any?

    fun isExecutable(data: StepData): Boolean {
        stepData = data
        return accept(data)
    }

    fun executeOnExecutor(executor: ExecutorService, data: StepData) {
        stepData = data
        future = executor.submit {
            val result = doInBackground(data)
            // Any other result, or a cancelled step, stops here; an exception from doInBackground
            // stays inside the Future, so the step neither advances nor reports it.
            if (result is StepData && !isCancelled) {
                taskService.removeRunningTask(result)
                taskService.advanceStep(result)
            }
        }
    }

    fun cancel() {
        // Later calls return at once, so cleanUp runs only once.
        if (isCancelled) return
        isCancelled = true
        cleanUp()
        future?.cancel(true)
    }
}
