/*
 * Four KeyboardAware plugins: one hides the keyboard on every navigation, two pull the WebView
 * back from error-page URLs, and one sends non-web schemes to other apps.
 */
package app.webview.upload

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView

/**
 * Hides the soft keyboard when the page navigates; the WebView still loads the URL.
 */
class KeyboardAwarePlugin(listener: KeyboardAware.KeyboardAwareListener) : KeyboardAware {
    /**
     * Matches every URL, so it acts on each navigation it is offered.
     */
    override fun canHandle(url: String): Boolean = true

    override fun handle(view: WebView?, url: String, extra: Any?): Boolean {
        // With a null view or no input method service, nothing happens.
        val inputMethodManager = view?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        inputMethodManager?.hideSoftInputFromWindow(view.windowToken, 0)
        return false
    }
}

/**
 * Keeps the WebView off an error page's URL by going back to the page before it.
 */
open class ResourceErrorHandler(listener: KeyboardAware.KeyboardAwareListener) : KeyboardAware {
    open val errorPagePrefix = "about:neterror"

    override fun canHandle(url: String): Boolean = url.startsWith(errorPagePrefix)

    override fun handle(view: WebView?, url: String, extra: Any?): Boolean {
        if (view?.canGoBack() == true) view.goBack()
        // Returns true even when there is no page to go back to, so the error URL is never loaded.
        return true
    }
}

/**
 * Like ResourceErrorHandler, for the certificate error page.
 */
class SslErrorHandler(listener: KeyboardAware.KeyboardAwareListener) : ResourceErrorHandler(listener) {
    /**
     * canHandle reads this overriding value, so only certificate error URLs match.
     */
    override val errorPagePrefix = "about:certerror"
}

/**
 * Hands a URL that a WebView can't load to the app that can, from the listener's activity.
 */
class UrlHandler(private val listener: KeyboardAware.KeyboardAwareListener) : KeyboardAware {
    override fun canHandle(url: String): Boolean =
        Uri.parse(url).scheme?.lowercase() !in listOf("http", "https", "about", "data", "javascript")

    override fun handle(view: WebView?, url: String, extra: Any?): Boolean {
        try {
            listener.parentActivity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            // When no app takes the URL, false lets the WebView try it.
            return false
        }
        return true
    }
}
