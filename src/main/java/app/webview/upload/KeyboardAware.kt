/*
 * Plugin contract for URL loading: canHandle says whether a plugin applies to a URL and handle
 * acts on it; extra is untyped, and each plugin decides its use.
 */
package app.webview.upload

import android.app.Activity
import android.webkit.WebView

/**
 * A plugin of PluginWebViewClient: it handles the URLs that it can.
 */
interface KeyboardAware {
    fun canHandle(url: String): Boolean

    /** @return true when the URL was handled here and the WebView is not to load it */
    fun handle(view: WebView?, url: String, extra: Any?): Boolean

    /** The screen that the plugins work for. */
    interface KeyboardAwareListener {
        val parentActivity: Activity
    }
}
