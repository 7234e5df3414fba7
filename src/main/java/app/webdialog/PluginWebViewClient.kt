/*
 * Forwards WebView page start, finish and error events to an optional PluginWebViewListener, and
 * routes URL loads through a list of plugins. The list starts with one KeyboardAwarePlugin built
 * from the constructor's listener. Only the string-URL form of shouldOverrideUrlLoading reports a
 * page start and dispatches to plugins; the request form keeps the default behaviour.
 */
package app.webdialog

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import app.device.DeviceSupport
import app.webview.upload.KeyboardAware
import app.webview.upload.KeyboardAwarePlugin
import java.util.Vector

class PluginWebViewClient(parent: KeyboardAware.KeyboardAwareListener) : WebViewClient() {

    /**
     * Plugins are tried in insertion order by dispatchToPlugins.
     */
    var plugins = Vector<KeyboardAware>()
    var listener: PluginWebViewListener? = null

    init {
        plugins.add(KeyboardAwarePlugin(parent))
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, e: WebResourceError?) {
        if (listener != null) {
            // Resource errors carry no status code here, so -1 is sent and false marks a non-HTTP
            // error.
            listener!!.errorReceived(view!!, -1, false)
        }
        super.onReceivedError(view, request, e)
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, response: WebResourceResponse?) {
        if (listener != null) {
            // On supported devices the HTTP status is forwarded, for example 404; otherwise -1 is
            // sent with the HTTP flag still true.
            if (DeviceSupport.isSupported()) {
                listener!!.errorReceived(view!!, response?.statusCode!!, true)
            } else {
                listener!!.errorReceived(view!!, -1, true)
            }
        }
        super.onReceivedHttpError(view, request, response)
    }

    override fun onPageStarted(view: WebView?, s: String?, bitmap: Bitmap?) {
        if (listener != null) {
            listener!!.pageStarted(view!!, s)
        }
        super.onPageStarted(view, s, bitmap)
    }

    override fun onPageFinished(view: WebView, url: String) {
        if (listener != null) {
            listener!!.pageFinished(view, url)
        }
        super.onPageFinished(view, url)
    }

    override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
        super.doUpdateVisitedHistory(view, url, isReload)
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        return super.shouldOverrideUrlLoading(view, request)
    }

    /**
     * Reports a page start before dispatching; returning true, which happens only when a plugin
     * handled the URL, stops the WebView from loading it.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        if (listener != null) {
            listener!!.pageStarted(view, url)
        }
        return dispatchToPlugins(view, StringBuffer(url))
    }


    /**
     * Dispatches the URL to the plugins that can handle it.
     *
     * @return true if a plugin handled the URL
     */
    fun dispatchToPlugins(view: WebView?, url: StringBuffer): Boolean {
        // The first plugin that can handle the URL and returns true ends the loop; one that
        // returns false lets later plugins try, and with no match the result stays false.
        var processed = false
        val urlString = url.toString()

        if (!plugins.isEmpty()) {
            for (plugin in plugins) {
                if (plugin.canHandle(urlString)) {
                    processed = plugin.handle(view, urlString, null)
                    if (processed)
                        break
                }
            }
        }

        return processed
    }

    interface PluginWebViewListener {
        fun pageStarted(webView: WebView, s: String?)
        fun pageFinished(webView: WebView, s: String?)
        fun errorReceived(webView: WebView, errorCode: Int, isHttpError: Boolean)
    }
}
