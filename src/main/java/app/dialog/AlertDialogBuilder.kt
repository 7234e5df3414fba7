/*
 * Assembles an AlertDialog2 from the fields the caller sets: it inflates the alert layout, sets it
 * as the dialog's content and looks up the views, then fills or hides each part. A title, message
 * or button whose text is null or empty is set to GONE, so only the parts supplied show. Filled
 * buttons get click listeners built from the dialog and the caller's listener. The dialog comes
 * back unshown, and each create call makes a fresh dialog and view.
 */
package app.dialog

import android.app.Activity
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import sdk.config.LayoutRes

open class AlertDialogBuilder(
    val activity: Activity
) {
    var title: String? = null
    var message: String? = null
    var negativeText: String? = null
    var positiveText: String? = null
    var negativeListener: DialogInterface.OnClickListener? = null
    var positiveListener: DialogInterface.OnClickListener? = null
    var dismissListener: DialogInterface.OnDismissListener? = null

    open fun create(): AlertDialog2 {
        val alertDialog = AlertDialog2(
            activity
        )

        // The activity's root view only supplies the parent for layout parameters; with
        // attachToRoot false the view is not added to it.
        val view = LayoutInflater.from(activity).inflate(
            LayoutRes.alertDialog,
            activity.window.decorView.rootView as ViewGroup,
            false
        )
        alertDialog.setContentView(view)

        alertDialog.run {
            // findViews needs the content view set just above, and the dismiss listener is stored
            // here, before onCreate runs on show, so AlertDialog2 can forward to it later.
            findViews()
            // A dim amount of 0.8 darkens the content behind strongly; it applies while the window
            // carries FLAG_DIM_BEHIND.
            window?.setDimAmount(0.8f)
            dismissListener?.let { listener ->
                setOnDismissListener(listener)
            }
        }
        if (alertDialog.titleView != null) {
            if (title != null && !title!!.isEmpty()) {
                alertDialog.titleView.text = title
            } else {
                alertDialog.titleView.visibility = View.GONE
            }
        }
        // With a message present the buttons are laid out side by side; without one the layout's
        // own orientation is kept.
        if (message != null && !message!!.isEmpty()) {
            alertDialog.contentView.text = message
            alertDialog.buttonContainer.orientation = LinearLayout.HORIZONTAL
        } else {
            alertDialog.contentView.visibility = View.GONE
        }
        if (alertDialog.negativeButton != null) {
            if (!alertDialog.isEmptyText(negativeText)) {
                alertDialog.negativeButton.text = negativeText
                alertDialog.negativeButton.setOnClickListener(
                    NegativeClickListener(alertDialog, negativeListener)
                )
            } else {
                alertDialog.negativeButton.visibility = View.GONE
            }
        }
        if (alertDialog.neutralButton != null) {
            val neutralText: String? = null
            val neutralBtnListener: DialogInterface.OnClickListener? = null
            if (!alertDialog.isEmptyText(neutralText)) {
                alertDialog.neutralButton.text = neutralText
                alertDialog.neutralButton.setOnClickListener(
                    NeutralClickListener(alertDialog, neutralBtnListener)
                )
            } else {
                alertDialog.neutralButton.visibility = View.GONE
            }
        }
        if (alertDialog.positiveButton != null) {
            if (!alertDialog.isEmptyText(positiveText)) {
                alertDialog.positiveButton.text = positiveText
                alertDialog.positiveButton.setOnClickListener(
                    PositiveClickListener(alertDialog, positiveListener)
                )
            } else {
                alertDialog.positiveButton.visibility = View.GONE
            }
        }
        return alertDialog
    }
}
