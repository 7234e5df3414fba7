/*
 * Applies each reported keyboard height as the view's bottom padding and keeps the other sides; a
 * height of 0 sets the bottom padding to 0.
 */
package ui

import android.view.View
import app.device.KeyboardDetector
import app.webview.upload.KeyboardAware

/**
 * Keeps the view's content above the soft keyboard: its bottom padding follows the keyboard.
 */
class KeyboardCallback(
    private val view: View,
    listener: KeyboardAware.KeyboardAwareListener
) : KeyboardDetector.KeyboardVisibilityListener {
    override fun onKeyboardHeightChanged(keyboardHeight: Int) {
        view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, keyboardHeight)
    }
}
