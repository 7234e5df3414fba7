/*
 * Tracks which host activity is in the foreground by listening to resume and pause only; the other
 * lifecycle events are ignored, and code elsewhere reads currentActivity or active from this
 * single shared object.
 */
package app.common

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper

/**
 * Follows the host app's activities; NNG registers it for the application's callbacks.
 */
object ActivityHolder : Application.ActivityLifecycleCallbacks {
    /** The resumed activity, null when none is. */
    @JvmStatic
    var currentActivity: Activity? = null

    var isCustomViewShown = false

    val active: Boolean
        get() = currentActivity != null

    /**
     * Bound to the main looper, so runnables posted through it run on the UI thread whichever
     * thread posts them.
     */
    val uiHandler = Handler(Looper.getMainLooper())

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
        // Clears only when the pausing activity is the one held, so a late pause of an older
        // activity never wipes a newer one that has already resumed.
        if (currentActivity === activity) currentActivity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
