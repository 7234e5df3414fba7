/*
 * Holds the application context once initialised and reads the display height in pixels from it;
 * height throws until initInstance has run.
 */
package app.device

import android.content.Context

/**
 * The screen the SDK shows on; NNG initialises it at the start, and KeyboardDetector measures
 * against its height.
 */
object CurrentScreen {
    internal var context: Context? = null

    val isInitialized: Boolean
        get() = context != null

    val height: Int
        get() = context!!.resources.displayMetrics.heightPixels

    fun initInstance(context: Context) {
        this.context = context.applicationContext
    }
}
