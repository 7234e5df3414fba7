/*
 * Fills an AlertDialogBuilder from the arguments, creates the dialog, then sets cancelability and
 * the cancel listener directly on it before showing it.
 */
package app.ui

import android.app.Activity
import android.content.DialogInterface
import app.dialog.AlertDialog2
import app.dialog.AlertDialogBuilder

object DialogHelper {
    /**
     * Builds the SDK's alert dialog with the given texts and listeners, and shows it.
     */
    fun show(
        activity: Activity,
        title: String?,
        message: String?,
        positiveTextRes: Int,
        positiveListener: DialogInterface.OnClickListener?,
        negativeTextRes: Int,
        negativeListener: DialogInterface.OnClickListener?,
        cancelListener: DialogInterface.OnCancelListener?,
        dismissListener: DialogInterface.OnDismissListener?,
        cancelable: Boolean
    ): AlertDialog2 {
        val builder = AlertDialogBuilder(activity)
        builder.title = title
        builder.message = message
        // Both button texts are resolved from resources here, so each id must exist; otherwise
        // getString throws Resources.NotFoundException before anything is shown.
        builder.positiveText = activity.getString(positiveTextRes)
        builder.positiveListener = positiveListener
        builder.negativeText = activity.getString(negativeTextRes)
        builder.negativeListener = negativeListener
        builder.dismissListener = dismissListener
        val dialog = builder.create()
        dialog.setCancelable(cancelable)
        dialog.setOnCancelListener(cancelListener)
        dialog.show()
        // Returned already showing, so the caller can dismiss it later.
        return dialog
    }
}
