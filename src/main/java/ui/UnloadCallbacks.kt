/*
 * Keeps the host's unload callback, a no-op until replaced, and a Runnable that runs any given
 * callback.
 */
package ui

/**
 * The host app's unload callback, run by NngLink.unloadSdk.
 */
object UnloadCallbacks {
    var callback: () -> Unit = {}
}

class UnloadTask(private val callback: () -> Unit) : Runnable {
    override fun run() {
        callback()
    }
}
