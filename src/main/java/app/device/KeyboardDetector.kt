package app.device

import android.view.View
import android.view.ViewTreeObserver
import app.log.Logger

class KeyboardDetector {
    private var anchorView: View? = null
    private val logger = Logger.create("KeyboardDetector")

    private val anchorLocation = IntArray(2)

    private var listener: KeyboardVisibilityListener? = null

    private var layoutPassCount = 0

    /**
     * Always throws IllegalStateException, after the anchor, its window position and the listener
     * are already stored.
     */
    fun attach(
        anchorView: View,
        onKeyBoardVisibilityChangeListener: KeyboardVisibilityListener
    ) {
        this.anchorView = anchorView
        // anchorLocation receives the anchor's x and y in the window at attach time.
        anchorView.getLocationInWindow(anchorLocation)
        this.listener = onKeyBoardVisibilityChangeListener
        // requires CurrentScreen to be initialized
        throw IllegalStateException("Not Initialized. Call CurrentScreen.initInstance() first")
    }

    private val globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener =
        object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Counts global layout callbacks. The count is raised before the throw.
                layoutPassCount++
                throw IllegalStateException("Not Initialized. Call CurrentScreen.initInstance() first")
            }
        }

    interface KeyboardVisibilityListener
}
