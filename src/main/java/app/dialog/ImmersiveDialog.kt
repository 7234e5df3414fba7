/*
 * Base dialog whose show call makes the dialog window follow the hosting activity's full-screen
 * state. It finds the Activity behind the context, copies that activity window's flags and system
 * UI visibility into the dialog window with dimming, outside-touch reporting and sticky hidden
 * navigation added, and makes the background transparent. If no Activity is found or the window is
 * null, the dialog is shown unchanged.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.View
import android.view.WindowManager
import app.device.ErrorHandler
import sdk.config.StyleRes

abstract class ImmersiveDialog(
    context: Context
): Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun show() {
        window?.let { window ->
            val ctx = context
            val activity = if (ctx is ContextThemeWrapper && ctx.baseContext is Activity) {
                ctx.baseContext as Activity
            } else if (ctx is ContextWrapper && ctx.baseContext is Activity) {
                ctx.baseContext as Activity
            } else if (ctx is Activity) {
                ctx
            } else {
                null
            }
            activity?.let { activity ->
                val activityWindow = activity.window
                val layoutParams = window.attributes
                // The dialog's own flags are replaced by the activity's flags plus these three, so
                // a full-screen activity gives a full-screen dialog; touches outside pass to the
                // windows behind and are also reported to the dialog.
                layoutParams.flags = activityWindow.attributes.run {
                    flags or WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                            WindowManager.LayoutParams.FLAG_DIM_BEHIND
                }
                layoutParams.windowAnimations = StyleRes.windowAnimations
                window.attributes = layoutParams
                if (ErrorHandler.isStatusBarFont) {
                    window.navigationBarColor = Color.TRANSPARENT
                }
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // Take over the activity's system UI flags and keep the navigation bar hidden
                val systemUiVisibility = activityWindow.decorView.systemUiVisibility or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                // Set before super.show adds the window, so it goes on screen without taking input
                // focus while these system UI flags apply.
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                )
                window.decorView.systemUiVisibility = systemUiVisibility
            }
        }
        super.show()
        // The window is made focusable again once it is shown
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }
}
