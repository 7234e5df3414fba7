/*
 * Robolectric tests that call DialogChromeClient's JavaScript dialog callbacks and use
 * AlertDialogBuilder directly, then inspect the dialog that was shown and check how the page's
 * JsResult was answered. setUp starts the SDK and builds a fresh Activity for each test. The
 * shared receiver records the JsResult once it completes, so tests can read answer. Builder
 * dialogs are reached through latest(). The prompt test reads its dialog through ShadowAlertDialog
 * instead.
 */
package sdk

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.EditText
import app.common.ActivityHolder
import app.dialog.AlertDialog2
import app.dialog.AlertDialogBuilder
import app.webdialog.DialogChromeClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import sdk.config.IdRes
import sdk.config.StringRes

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    private lateinit var activity: Activity
    private val client = DialogChromeClient()
    private var answer: JsResult? = null
    /**
     * JsResult calls its receiver on both confirm and cancel, so answer is set either way. Its
     * result is true only after a confirm, and a cancel is checked through the shadow's
     * wasCancelled.
     */
    private val receiver = JsResult.ResultReceiver { answer = it }

    @Before
    fun setUp() {
        startSdk()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * The cast throws ClassCastException if the most recent dialog is not an AlertDialog2, so this
     * helper only suits dialogs built by AlertDialogBuilder.
     */
    private fun latest() = ShadowDialog.getLatestDialog() as AlertDialog2

    @Test
    fun builderShowsTextsAndButtonsAndClickDismisses() {
        // Starts at 0, which differs from BUTTON_POSITIVE (-1), so the later check proves that the
        // listener ran.
        var which = 0
        var dismissed = false
        val dialog = AlertDialogBuilder(activity).apply {
            title = "Title"; message = "Message"; positiveText = "Yes"; negativeText = "No"
            positiveListener = DialogInterface.OnClickListener { _, w -> which = w }
            dismissListener = DialogInterface.OnDismissListener { dismissed = true }
        }.create()
        dialog.show()
        assertEquals("Title", dialog.titleView.text.toString())
        assertEquals("Message", dialog.contentView.text.toString())
        assertEquals("No", dialog.negativeButton.text.toString())
        // No neutral text is set, so the neutral button stays hidden.
        assertEquals(View.GONE, dialog.neutralButton.visibility)
        dialog.positiveButton.performClick()
        assertEquals(DialogInterface.BUTTON_POSITIVE, which)
        // The dialog stops showing as soon as it is clicked. The dismiss listener, however,
        // arrives as a posted message and runs only after the main looper is idled.
        assertFalse(dialog.isShowing)
        ShadowLooper.idleMainLooper()
        assertTrue(dismissed)

        // An empty title and an empty negative text hide those views. The positive button stays
        // visible because it has text.
        val bare = AlertDialogBuilder(activity).apply { title = ""; positiveText = "OK"; negativeText = "" }.create()
        assertEquals(View.GONE, bare.titleView.visibility)
        assertEquals(View.GONE, bare.negativeButton.visibility)
        assertEquals(View.VISIBLE, bare.positiveButton.visibility)
    }

    @Test
    fun alertConfirmsOnOkAndCancelsWithoutActivity() {
        val result = JsResult(receiver)
        client.onJsAlert(WebView(activity), "https://a.example", "hello", result)
        assertEquals("hello", latest().contentView.text.toString())
        latest().positiveButton.performClick()
        assertTrue(answer!!.result)

        // With no current activity there is nothing to show the dialog on, so the client cancels
        // the result instead.
        ActivityHolder.currentActivity = null
        val cancelled = JsResult(receiver)
        client.onJsAlert(WebView(activity), "https://a.example", "hello", cancelled)
        assertTrue(shadowOf(cancelled).wasCancelled())
    }

    @Test
    fun confirmCancelsOnCancel() {
        val result = JsResult(receiver)
        client.onJsConfirm(WebView(activity), "https://a.example", "sure?", result)
        // The confirm dialog's negative button carries the SDK's own cancel string.
        assertEquals(activity.getString(StringRes.cancel), latest().negativeButton.text.toString())
        latest().negativeButton.performClick()
        assertTrue(shadowOf(result).wasCancelled())
    }

    @Test
    fun promptConfirmsWithTheTypedText() {
        val webView = WebView(activity)
        webView.settings.userAgentString = "Mozilla/5.0 Chrome/96.0.4664.45 Mobile"
        val result = JsPromptResult(receiver)
        client.onJsPrompt(webView, "https://a.example/page", "name?", "default", result)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val input = dialog.findViewById<EditText>(IdRes.input)
        assertEquals("default", input.text.toString())
        input.setText("typed")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling the main looper lets any work posted by the click run before the result is read.
        ShadowLooper.idleMainLooper()
        assertEquals("typed", result.stringResult)
    }

    @Test
    fun beforeUnloadWithEmptyMessageShowsTheDefaultText() {
        // An empty page message is replaced by the SDK's default before-unload text.
        client.onJsBeforeUnload(WebView(activity), "https://a.example", "", JsResult(receiver))
        assertEquals(activity.getString(StringRes.beforeUnloadMessage), latest().contentView.text.toString())
        latest().positiveButton.performClick()
        assertTrue(answer!!.result)
    }

    @Test
    fun customViewIsShownOverTheContentAndHidden() {
        var hidden = false
        val video = View(activity)
        // The client adds the custom view to the content frame of the activity set here.
        client.activity = activity
        client.onShowCustomView(video, WebChromeClient.CustomViewCallback { hidden = true })
        assertSame(activity.findViewById(android.R.id.content), video.parent)
        assertTrue(ActivityHolder.isCustomViewShown)
        // Hiding removes the view from its parent, runs the page's callback and clears the shown
        // flag.
        client.onHideCustomView()
        assertNull(video.parent)
        assertTrue(hidden)
        assertFalse(ActivityHolder.isCustomViewShown)
    }
}
