/*
 * Unloads the SDK through the companion's unloadSdk, which runs the UnloadCallbacks callback only
 * while ActivityHolder is active, calling it directly on the main thread or posting an UnloadTask
 * to the UI handler otherwise.
 */
package sdk.config

import android.os.Looper
import app.common.ActivityHolder
import logging.Logger
import ui.UnloadCallbacks
import ui.UnloadTask

abstract class NngLink {
    companion object {
        private val logger: Logger = Logger.getLogger("NNGLink")

        fun unloadSdk() {
            val callback = UnloadCallbacks.callback

            // Run the callback on the UI thread, posting it there when called from another thread
            if (ActivityHolder.active) {
                val currentThread = Thread.currentThread()
                val mainLooper = Looper.getMainLooper()
                if (currentThread != mainLooper.thread) {
                    ActivityHolder.uiHandler.post(UnloadTask(callback))
                } else {
                    callback()
                }
            }
            // Logged whether or not the callback ran.
            logger.log("call unloadSdk")
        }
    }
}
