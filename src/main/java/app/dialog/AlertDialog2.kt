/*
 * Dialog that holds the alert layout's title, message and three button views, found by id once the
 * layout is set. It keeps the caller's dismiss listener in a field and, from onCreate on,
 * registers itself as the dialog's own listener. onDismiss then passes each dismiss on, so the
 * caller's listener still runs once whichever of the two registrations comes first.
 */
package app.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import sdk.config.IdRes

class AlertDialog2(
    context: Context
) : ImmersiveDialog(context), DialogInterface.OnDismissListener {
    lateinit var titleView: TextView
    lateinit var contentView: TextView
    lateinit var buttonContainer: LinearLayout
    lateinit var negativeButton: TextView
    lateinit var neutralButton: TextView
    lateinit var positiveButton: TextView

    /**
     * Must run after setContentView; a missing id gives null, and the cast to a non-null view type
     * then throws.
     */
    fun findViews() {
        titleView = findViewById(IdRes.titleView) as TextView
        contentView = findViewById(IdRes.contentView) as TextView
        buttonContainer = findViewById(IdRes.buttonContainer) as LinearLayout
        negativeButton = findViewById(IdRes.buttonDefaultNegative) as TextView
        neutralButton = findViewById(IdRes.buttonDefaultNeutral) as TextView
        positiveButton = findViewById(IdRes.buttonDefaultPositive) as TextView
    }

    /**
     * Only null and "" count as empty, so a string of spaces still counts as text.
     */
    fun isEmptyText(text: String?): Boolean {
        return text == null || text.isEmpty()
    }

    // The caller's dismiss listener, kept apart because onCreate makes this dialog the listener.
    private var dismissListener: DialogInterface.OnDismissListener? = null

    /**
     * The identity check keeps the registration made in onCreate from overwriting the stored
     * caller listener with this dialog.
     */
    override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        if (listener !== this) dismissListener = listener
        super.setOnDismissListener(listener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A Dialog keeps a single dismiss listener; this one hands each dismiss on to the caller's.
        setOnDismissListener(this)
    }

    override fun onDismiss(dialog: DialogInterface) {
        dismissListener?.onDismiss(dialog)
    }
}
