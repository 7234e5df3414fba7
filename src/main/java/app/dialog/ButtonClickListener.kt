/*
 * The three subclasses fix the negative, neutral and positive constants, so each button view gets
 * its own listener while callers keep a single DialogInterface.OnClickListener type.
 */
package app.dialog

import android.content.DialogInterface
import android.view.View

/**
 * A dialog button's click: tells the listener with the button's DialogInterface.BUTTON_* value,
 * then dismisses the dialog.
 */
abstract class ButtonClickListener(
    private val dialog: AlertDialog2,
    private val listener: DialogInterface.OnClickListener?,
    private val which: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A null listener is skipped but the dialog still dismisses; the listener runs first, so
        // it sees the dialog still showing.
        listener?.onClick(dialog, which)
        dialog.dismiss()
    }
}

class NegativeClickListener(dialog: AlertDialog2, listener: DialogInterface.OnClickListener?) :
    ButtonClickListener(dialog, listener, DialogInterface.BUTTON_NEGATIVE)

class NeutralClickListener(dialog: AlertDialog2, listener: DialogInterface.OnClickListener?) :
    ButtonClickListener(dialog, listener, DialogInterface.BUTTON_NEUTRAL)

class PositiveClickListener(dialog: AlertDialog2, listener: DialogInterface.OnClickListener?) :
    ButtonClickListener(dialog, listener, DialogInterface.BUTTON_POSITIVE)
