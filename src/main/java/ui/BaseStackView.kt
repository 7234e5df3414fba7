/*
 * A FrameLayout base that builds its content only after it is attached to a window, and tears it
 * down on detach. On attach it restores saved state, inflates and binds the content view, sets up
 * views, then applies and clears any pending state. On detach it calls detachViews and
 * releaseResources, then drops parentView and arguments. Instance state is wrapped in a Bundle
 * that holds the framework state under a fixed key, and that same Bundle is what subclasses
 * receive in restoreState and bindContentView. The attached flag, not the real window, answers
 * isAttachedToWindow and decides how the view measures.
 */
package ui

import app.device.KeyboardDetector
import logging.Logger
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

abstract class BaseStackView(
    context: Context, attrs: AttributeSet?
) : FrameLayout(context, attrs) {
    var pendingState: Any? = null
    var parentView: ViewGroup? = null
    var arguments: Bundle? = null
    var attached = false

    val log = Logger.getLogger("BaseStackView")

    private val bundleKey = "bundle_super"
    var savedInstanceState: Bundle? = null

    interface ViewPagerCallback {
        fun onViewPagerPageSelected(position: Int)
    }
    var viewPagerCallback: ViewPagerCallback? = null
    var helper = KeyboardDetector()

    open val anchorViewUsingByKeyboardDetector: View? get() = null

    /**
     * Follows the focusedChild chain down from this view and returns the first view that itself
     * holds focus, or null when the chain ends at a non-ViewGroup or a null child.
     */
    fun getDeepestFocusedChild(): View? {
        var parent: View? = this
        while (parent != null) {
            if (parent.isFocused) return parent
            parent = if (parent is ViewGroup) parent.focusedChild else null
        }
        return null
    }

    open val tagName: String? get() = ""

    override fun isAttachedToWindow(): Boolean = attached

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attached = true

        // Runs before the content view exists, with null when nothing was restored.
        restoreState(savedInstanceState)

        val inflater = LayoutInflater.from(context)
        // If createContentView returns null, binding and setupViews are skipped, but pending state
        // below is still applied.
        createContentView(inflater)?.let {
            bindContentView(it, savedInstanceState)
            setupViews()
        }

        pendingState?.let {
            applyPendingState(it)
            pendingState = null
        }
    }

    override fun onDetachedFromWindow() {
        // Cleared first, so any measure pass during teardown measures the view as empty.
        attached = false
        detachViews()
        releaseResources()
        parentView = null
        arguments = null
        super.onDetachedFromWindow()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (isAttachedToWindow) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } else {
            // Detached, the view has no content yet (or any more) and measures as empty.
            setMeasuredDimension(0, 0)
        }
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is Bundle) {
            savedInstanceState = state
            // Passes the framework's own saved state back; a Bundle without that key is handed on
            // whole.
            super.onRestoreInstanceState(state.getParcelable<Parcelable>(bundleKey) ?: state)
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        // Each save makes a new Bundle, so after it savedInstanceState refers to this save rather
        // than to any restored one.
        savedInstanceState = Bundle()
        val superState = super.onSaveInstanceState()
        savedInstanceState!!.putParcelable(bundleKey, superState)
        return savedInstanceState
    }

    override fun dispatchWindowFocusChanged(hasWindowFocus: Boolean) {
        super.dispatchWindowFocusChanged(hasWindowFocus)
    }

    abstract fun createContentView(inflater: LayoutInflater): View?
    abstract fun restoreState(savedState: Bundle?)
    abstract fun bindContentView(contentView: View?, savedState: Bundle?)
    abstract fun applyPendingState(pendingState: Any?)
    abstract fun setupViews()
    abstract fun detachViews()
    abstract fun releaseResources()
}
