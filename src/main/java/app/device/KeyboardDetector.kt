package app.device

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import logging.Logger

class KeyboardDetector {
    private var anchorView: View? = null

    private val anchorLocation = IntArray(2)

    private var listener: KeyboardVisibilityListener? = null

    private var layoutPassCount = 0

    private var keyboardHeight = 0

    /**
     * Throws IllegalStateException while CurrentScreen is not initialised, after the anchor, its
     * window position and the listener are already stored; otherwise watches the anchor's layouts.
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
        check(CurrentScreen.isInitialized) { "Not Initialized. Call CurrentScreen.initInstance() first" }
        anchorView.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
    }

    private val globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener =
        object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Counts global layout callbacks. The count is raised before the check.
                layoutPassCount++
                check(CurrentScreen.isInitialized) { "Not Initialized. Call CurrentScreen.initInstance() first" }
                // The keyboard covers what the visible frame leaves of the screen's height.
                val frame = Rect()
                anchorView?.getWindowVisibleDisplayFrame(frame) ?: return
                val height = maxOf(0, CurrentScreen.height - frame.bottom)
                if (height != keyboardHeight) {
                    keyboardHeight = height
                    listener?.onKeyboardHeightChanged(height)
                }
            }
        }

    interface KeyboardVisibilityListener {
        fun onKeyboardHeightChanged(keyboardHeight: Int)
    }

    companion object {
        val logger = Logger.getLogger("KeyboardDetector")
    }
}
