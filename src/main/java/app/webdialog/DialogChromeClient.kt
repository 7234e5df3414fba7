/*
 * Turns a page's JavaScript alert, confirm, beforeunload and prompt calls into native dialogs, and
 * hosts fullscreen custom views and file choosers for a WebView. Each JS handler returns true and
 * settles its JsResult through small listener classes: PromptConfirmListener confirms, while
 * CancelListener and CancelOnDismissListener cancel. When no usable activity is available, the
 * result is cancelled at once so the page is not left waiting. Fullscreen state lives in
 * customView, hideCustomView and the shared ActivityHolder.isCustomViewShown flag, and the
 * activity property must be set before a custom view is shown.
 */
package app.webdialog

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import app.common.ActivityHolder
import app.dialog.AlertDialog2
import app.dialog.AlertDialogBuilder
import app.ui.DialogHelper
import app.webview.upload.WebViewFileUploader
import java.net.MalformedURLException
import java.net.URL
import sdk.config.IdRes
import sdk.config.LayoutRes
import sdk.config.StringRes

class DialogChromeClient : WebChromeClient() {

    /**
     * When set, every file chooser request is handed to it; when null, the WebView default
     * handling runs.
     */
    var fileChooserListener: WebViewFileUploader.FileChooserHandler? = null

    fun titleForUrl(ctx: Context, url: String): String {
        return if (URLUtil.isDataUrl(url)) {
            ctx.getString(StringRes.defaultJsTitle)
        } else try {
            val parsedUrl = URL(url)
            ctx.getString(
                StringRes.jsTitleWithHost,
                parsedUrl.protocol + "://" + parsedUrl.host
            )
        } catch (e: MalformedURLException) {
            url
        }
    }

    /**
     * Reads the major version after "Chrome/" in the user agent, where 7 is the length of that
     * marker; "Chrome/96.0.4664" gives "96", which is at least 40, so true. A missing marker, a
     * marker at index 0, no following dot or an unparsable number all give false.
     */
    fun isModernChrome(webView: WebView): Boolean {
        val userAgentString = webView.settings.userAgentString
        val chromeIndex = userAgentString.indexOf("Chrome/")
        if (chromeIndex > 0) {
            val dotIndex = userAgentString.indexOf(".", chromeIndex + 7)
            if (dotIndex > 0) {
                val majorVersion = userAgentString.substring(chromeIndex + 7, dotIndex).trim { it <= ' ' }
                try {
                    return Integer.parseInt(majorVersion) >= 40
                } catch (ignored: Exception) {
                }
            }
        }
        return false
    }

    /**
     * Serves both as the cancel listener and as a button listener, so a negative button and a back
     * press both cancel the JS result.
     */
    class CancelListener(var result: JsResult) : DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
        override fun onCancel(dialog: DialogInterface) {
            result.cancel()
        }

        override fun onClick(dialog: DialogInterface, which: Int) {
            result.cancel()
        }
    }

    /**
     * Runs on every dismissal, including one that follows a button click that has already answered
     * the result.
     */
    class CancelOnDismissListener(val result: JsResult) : DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface?) {
            result.cancel()
        }
    }

    /**
     * With a null input it confirms plainly; with an input, the result must be a JsPromptResult,
     * and the field's text becomes the prompt's answer.
     */
    class PromptConfirmListener(val result: JsResult, val input: EditText?) : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
            if (input == null) {
                result.confirm()
            } else {
                (result as JsPromptResult).confirm(input.text.toString())
            }
        }
    }

    /**
     * Acts only while a custom view is shown: it detaches the view, tells the page once that it
     * was hidden, and clears the fields and the shared flag so that a later show is accepted.
     */
    override fun onHideCustomView() {
        if (ActivityHolder.isCustomViewShown) {
            (customView?.parent as? ViewGroup)?.removeView(customView)
            customView = null
            hideCustomView?.invoke()
            hideCustomView = null
            ActivityHolder.isCustomViewShown = false
        }
    }


    /**
     * Shows an OK-only dialog; back cancels the result, while touches outside do not dismiss it.
     * Returning true means the app owns the result and must settle it.
     */
    override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
        val activity = ActivityHolder.currentActivity
        if (activity == null || activity.isFinishing) {
            result.cancel()
        } else {
            val confirmListener = PromptConfirmListener(result, null)
            val cancelListener = CancelListener(result)
            val builder = AlertDialogBuilder(activity)
            builder.message = message
            builder.positiveText = builder.activity.resources.getString(StringRes.ok)
            builder.positiveListener = confirmListener
            val dialog: AlertDialog2 = builder.create()
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setOnCancelListener(cancelListener)
            dialog.show()
        }
        return true
    }

    /**
     * Uses the WebView's own context, which must be a live Activity. An empty page message is
     * replaced by default text; Leave confirms and lets navigation go on, while Stay, back or
     * dismissal cancel.
     */
    override fun onJsBeforeUnload(view: WebView, url: String, message: String, result: JsResult): Boolean {
        val ctx = view.context
        if (ctx == null || ctx !is Activity || ctx.isFinishing) {
            result.cancel()
        } else {
            val title = ctx.getString(StringRes.beforeUnloadTitle)
            DialogHelper.show(
                ctx,
                title,
                if (message.isEmpty()) ctx.getString(StringRes.beforeUnloadMessage) else message,
                StringRes.leave,
                PromptConfirmListener(result, null),
                StringRes.stay,
                CancelListener(result),
                CancelListener(result),
                CancelOnDismissListener(result),
                false
            )
        }
        return true
    }

    /**
     * Takes the activity from ActivityHolder rather than from the WebView; OK confirms, while
     * Cancel, back or dismissal cancel.
     */
    override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
        val activity = ActivityHolder.currentActivity
        if (activity == null || activity.isFinishing) {
            result.cancel()
        } else {
            DialogHelper.show(
                activity,
                null,
                message,
                StringRes.ok,
                PromptConfirmListener(result, null),
                StringRes.cancel,
                CancelListener(result),
                CancelListener(result),
                CancelOnDismissListener(result),
                false
            )
        }
        return true
    }

    override fun onReceivedTitle(view: WebView, title: String) {
        super.onReceivedTitle(view, title)
    }

    override fun onJsPrompt(webView: WebView, url: String, message: String, defaultValue: String, result: JsPromptResult): Boolean {
        // Below Chrome major version 40, or when the version cannot be read, the prompt falls back
        // to the default WebView handling.
        if (!isModernChrome(webView)) {
            return super.onJsPrompt(webView, url, message, defaultValue, result)
        }
        val ctx = webView.context
        if (ctx == null || ctx !is Activity || ctx.isFinishing) {
            result.cancel()
        } else {
            val title = titleForUrl(ctx, url)

            val promptBuilder = AlertDialog.Builder(ctx)
            promptBuilder.setTitle(title).setOnCancelListener(CancelListener(result))

            val promptInflater = LayoutInflater.from(ctx)
            val promptView = promptInflater.inflate(LayoutRes.prompt, null)
            // The prompt layout must contain the input and message views, or these casts fail.
            val input = promptView.findViewById<View>(IdRes.input) as EditText
            input.setText(defaultValue)
            promptBuilder.setPositiveButton(StringRes.ok, PromptConfirmListener(result, input))
            (promptView.findViewById<View>(IdRes.message) as TextView).text = message
            promptBuilder.setView(promptView)

            // Other buttons
            promptBuilder
                .setNegativeButton(StringRes.cancel, CancelListener(result))
                .setOnDismissListener(CancelOnDismissListener(result))
            promptBuilder.show()
        }
        return true
    }

    /**
     * Host for fullscreen views; onShowCustomView asserts it is non-null.
     */
    var activity: Activity? = null

    // The page's fullscreen view and the callback that tells the page it was hidden
    private var customView: View? = null
    private var hideCustomView: (() -> Unit)? = null

    // A fullscreen custom view is put over the activity's content until onHideCustomView.
    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        val hostActivity = activity!!
        val hideCustomView: () -> Unit = { callback?.onCustomViewHidden() }
        // A second show while one is already up, or a null view, is ignored, and that request's
        // callback is never invoked.
        if (!ActivityHolder.isCustomViewShown && view != null) {
            hostActivity.findViewById<FrameLayout>(android.R.id.content).addView(view, FULL_SCREEN_LP)
            customView = view
            this.hideCustomView = hideCustomView
            ActivityHolder.isCustomViewShown = true
        }
    }

    /**
     * Returning true means the listener now owns filePathCallback and must answer it.
     */
    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        if (fileChooserListener != null) {
            fileChooserListener!!.showFileChooser(webView, filePathCallback, fileChooserParams)
            return true
        }

        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
    }

    companion object {

        // Layout params that fill the parent in both directions
        @JvmField
        val FULL_SCREEN_LP = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
    }
}
