/*
 * Robolectric tests of the SDK's web screens. WebViewFragment should load its first URL with the
 * NNG credential headers once it is attached. PluginWebViewClient should pass page events to its
 * listener and send URLs through its plugins. KeyboardDetector, with a KeyboardCallback, should
 * pad a view by the height the keyboard covers. The parent listener gives the client, the plugins
 * and the callback the test activity as their parentActivity.
 */
package sdk

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import app.device.CurrentScreen
import app.device.KeyboardDetector
import app.webdialog.PluginWebViewClient
import app.webview.upload.KeyboardAware
import app.webview.upload.UrlHandler
import com.navercorp.nng.android.sdk.ui.WebViewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ui.KeyboardCallback

@RunWith(RobolectricTestRunner::class)
class WebViewScreenTest {
    /**
     * JUnit builds a new instance for every test, so each test gets its own fresh activity.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val parent = object : KeyboardAware.KeyboardAwareListener {
        override val parentActivity = activity
    }

    @Test
    fun fragmentLoadsItsFirstUrlWithCredentialHeaders() {
        // The headers checked below are the NNG id and secret that startSdk passes in.
        startSdk()
        val fragment = WebViewFragment(activity, null)
        // A measure spec of 0 is UNSPECIFIED with size 0. The fragment is expected to measure to
        // width 0 while it is detached and has no URL.
        fragment.measure(0, 0)
        assertEquals(0, fragment.measuredWidth)
        // The URL is set before the fragment is attached. The asserts below expect attaching to
        // load it.
        fragment.pendingState = "https://nng.example/home"
        activity.setContentView(fragment)
        // The shadow keeps the URL and extra headers of the last loadUrl call.
        val webView = shadowOf(fragment.webView)
        assertEquals("https://nng.example/home", webView.lastLoadedUrl)
        assertEquals("nng-id", webView.lastAdditionalHttpHeaders["X-Naver-Client-Id"])
        assertEquals("nng-secret", webView.lastAdditionalHttpHeaders["X-Naver-Client-Secret"])
        assertNotNull(webView.getJavascriptInterface("NngSdk"))
        // Pages are expected to block HTTP content inside HTTPS.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, fragment.webView.settings.mixedContentMode)
    }

    @Test
    fun clientReportsPagesAndDispatchesUrls() {
        // Events are kept in arrival order, so the assert also checks the order of the callbacks.
        val events = mutableListOf<String>()
        val client = PluginWebViewClient(parent)
        client.listener = object : PluginWebViewClient.PluginWebViewListener {
            override fun pageStarted(webView: WebView, s: String?) { events += "start $s" }
            override fun pageFinished(webView: WebView, s: String?) { events += "finish $s" }
            override fun errorReceived(webView: WebView, errorCode: Int, isHttpError: Boolean) { events += "error $errorCode $isHttpError" }
        }
        // Inserting at index 0 puts the UrlHandler ahead of any plugins the client already has.
        client.plugins.add(0, UrlHandler(parent))
        val webView = WebView(activity)
        client.onPageStarted(webView, "https://a.example", null)
        client.onPageFinished(webView, "https://a.example")
        // The request may be null here. A 404 response is expected to reach the listener as code
        // 404 with isHttpError true.
        client.onReceivedHttpError(webView, null, WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null))
        assertEquals(listOf("start https://a.example", "finish https://a.example", "error 404 true"), events)

        // A tel: URL is expected to be handled by the client: it returns true and starts an
        // ACTION_VIEW intent for that URL.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:0123"))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("tel:0123", started.dataString)
        // A plain https URL is not taken over, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://b.example"))
    }

    @Test
    fun keyboardDetectorKeepsContentAboveTheKeyboard() {
        var visibleBottom = 0
        // Overriding the visible frame lets the test set where the visible area ends.
        val anchor = object : View(activity) {
            override fun getWindowVisibleDisplayFrame(outRect: Rect) = outRect.set(0, 0, 100, visibleBottom)
        }
        // With no screen context, attach is expected to throw IllegalStateException, so startSdk
        // must run before a detector is attached.
        CurrentScreen.context = null
        assertThrows(IllegalStateException::class.java) { KeyboardDetector().attach(anchor, KeyboardCallback(anchor, parent)) }

        startSdk()
        // A visible bottom equal to the screen height means no keyboard is shown.
        visibleBottom = CurrentScreen.height
        activity.setContentView(anchor)
        KeyboardDetector().attach(anchor, KeyboardCallback(anchor, parent))
        // Moving the visible bottom up by 300 means a keyboard of height 300. For a 1920 screen
        // the bottom is 1620, so padding 300 is expected.
        visibleBottom = CurrentScreen.height - 300
        // Calling the global layout listeners directly makes the detector compare the new frame at
        // once.
        anchor.viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals(300, anchor.paddingBottom)
        // Once the full height is visible again, the padding should return to 0.
        visibleBottom = CurrentScreen.height
        anchor.viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals(0, anchor.paddingBottom)
    }
}
