/*
 * Hosts a configured WebView inside a swipe-refresh layout as a stack view. `createContentView`
 * inflates the layout and sets up the WebView's settings, user agent, JavaScript bridge and
 * cookies. It also installs the client plugins and chrome client, stores credential headers, and
 * then loads `firstLoadingUrl` through `applyPendingState`. Page events from `PluginWebViewClient`
 * are logged and forwarded to `pageFinishedListener`, and file chooser requests go to
 * `WebViewFileUploader`. Most members are lateinit and filled only by `createContentView`, so the
 * setters and `applyPendingState` need it to have run first. Detaching destroys the WebView.
 */
package com.navercorp.nng.android.sdk.ui

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.core.content.res.ResourcesCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.webdialog.DialogChromeClient
import app.webdialog.PluginWebViewClient
import app.webview.upload.KeyboardAware
import app.webview.upload.ResourceErrorHandler
import app.webview.upload.SslErrorHandler
import app.webview.upload.UrlHandler
import app.webview.upload.WebViewFileUploader
import com.navercorp.nng.android.sdk.ui.webkit.VideoEnabledWebView
import logging.Logger
import app.common.ActivityHolder
import viewmodel.ApiServiceViewModel
import app.credentials.ServiceType
import app.nng.NNG
import credential.CredentialProvider
import sdk.config.ColorRes
import sdk.config.IdRes
import sdk.config.LayoutRes
import sdk.config.SdkConfig
import ui.BaseStackView
import ui.KeyboardCallback
import java.util.LinkedHashMap

class WebViewFragment(
    context: Context,
    attrs: AttributeSet?
) : BaseStackView(context, attrs),
    WebViewFileUploader.FileChooserHandler,
    KeyboardAware.KeyboardAwareListener,
    PluginWebViewClient.PluginWebViewListener {

    private val logger = Logger.getLogger("WebView")
    /**
     * With `attachToRoot` true, `inflate` returns the root passed in, so this ends up being this
     * view itself.
     */
    lateinit var root: View
    lateinit var swipeLayout: SwipeRefreshLayout
    lateinit var webView: VideoEnabledWebView
    lateinit var webViewClient: PluginWebViewClient
    lateinit var webChromeClient: DialogChromeClient
    lateinit var webViewFileUploader: WebViewFileUploader

    // Name under which the JavaScript bridge is exposed to the page
    var JAVASCRIPT_INTERFACE_ANDROID = "NngSdk"

    /**
     * `createContentView` replaces this with a fresh instance.
     */
    var apiServiceViewModel: ApiServiceViewModel = ApiServiceViewModel()

    // Extra headers sent with the page load
    var headerMap: Map<String, String>? = null

    /**
     * Read when the content view is created and on every page finish, so it must be set before
     * `createContentView` to affect cookie acceptance.
     */
    var useCookieManager = true

    /**
     * Outer receiver of forwarded page events; it is cleared on detach, so no events reach it
     * afterwards.
     */
    var pageFinishedListener: PluginWebViewClient.PluginWebViewListener? = null

    var initialized = false

    /**
     * If set before `createContentView`, this URL is loaded at the end of that method;
     * `applyPendingState` also stores each URL it loads here.
     */
    var firstLoadingUrl: String? = null

    /**
     * Only logs; the saved bundle is not read.
     */
    override fun restoreState(savedInstanceState: Bundle?) {
        logger.debug("onCreate")

    }

    override fun createContentView(inflater: LayoutInflater): View {

        root = inflater.inflate(LayoutRes.nngWebviewFrag, this, true)
        swipeLayout = root.findViewById(IdRes.nngRefreshLayout)
        webView = root.findViewById(IdRes.nngWebview)
        webView.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        val swipeRefreshBridge = SwipeRefreshBridge(context, swipeLayout)
        val userAgentString = webView.settings.userAgentString
        // Drops the space before "wv" and appends a tag, e.g. "...; wv) Chrome" becomes "...;wv
        // nng-TAG) Chrome"; a user agent without " wv" is left unchanged.
        webView.settings.userAgentString =
            userAgentString.replace(
                " wv",
                "wv nng-" + SdkConfig.getUserAgentTag()
            )
        webView.setVerticalScrollbarOverlay(true)
        webView.setHorizontalScrollbarOverlay(true)
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webView.requestFocus()
        // The bridge is registered under the name held at this moment, so changing
        // `JAVASCRIPT_INTERFACE_ANDROID` later does not affect this WebView.
        webView.addJavascriptInterface(swipeRefreshBridge, JAVASCRIPT_INTERFACE_ANDROID)
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        // Cached resources are used even when expired; the network is used only for what is not
        // cached.
        webView.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webView.settings.setAppCacheEnabled(true)

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        webView.settings.useWideViewPort = true
        webView.settings.setEnableSmoothTransition(true)
        webView.setLayerType(LAYER_TYPE_HARDWARE, null)
        webView.setBackgroundColor(
            ResourcesCompat.getColor(
                resources,
                ColorRes.webViewBackground, null
            )
        )

        this.apiServiceViewModel = ApiServiceViewModel()

        if (useCookieManager) {
            try {
                // If CookieManager throws, the exception is dropped and setup continues with the
                // default cookie settings.
                val cookieManager = CookieManager.getInstance()
                cookieManager.setAcceptCookie(true)
                webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                cookieManager.setAcceptThirdPartyCookies(webView, true)
            } catch (e: Exception) {

            }
        }
        webViewClient = PluginWebViewClient(this)

        val resourceErrorHandler: ResourceErrorHandler = ResourceErrorHandler(this)
        webViewClient.plugins.add(0, resourceErrorHandler)

        val sslErrorHandler = SslErrorHandler(this)
        webViewClient.plugins.add(0, sslErrorHandler)
        val urlHandler = UrlHandler(this)
        // Each insert at index 0 puts the newest plugin first, so the list ends as UrlHandler,
        // SslErrorHandler, ResourceErrorHandler, ahead of any plugins already present.
        webViewClient.plugins.add(0, urlHandler)
        // The uploader keeps the activity that is current at creation time.
        webViewFileUploader = WebViewFileUploader(ActivityHolder.currentActivity)
        webViewClient.listener = this

        webChromeClient = DialogChromeClient()

        webChromeClient.fileChooserListener = this

        // `setParentActivityForFullscreen` can later replace this activity.
        webChromeClient.activity = ActivityHolder.currentActivity

        webView.webViewClient = webViewClient
        webView.webChromeClient = webChromeClient

        swipeLayout.setOnRefreshListener(
            object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                }
            }
        )

        // API credentials sent as headers with the page load
        val map: MutableMap<String, String> = LinkedHashMap<String, String>()
        val credentialProvider: CredentialProvider = NNG.credentials
        // Both headers come from the credentials for `ServiceType.NNG`.
        map["X-Naver-Client-Id"] = credentialProvider.forService(ServiceType.NNG).clientId
        map["X-Naver-Client-Secret"] = credentialProvider.forService(
            ServiceType.NNG
        ).clientSecret

        // This overwrites any header map set before creation, and it must come before
        // `applyPendingState` so the first load carries these headers.
        setHeader(map)

        initialized = true
        // Loads `firstLoadingUrl` if one was set earlier; a null value is not a String, so nothing
        // loads.
        applyPendingState(firstLoadingUrl)
        return root
    }

    override fun bindContentView(contentView: View?, savedInstanceState: Bundle?) {

        // Keyboard changes are detected on the swipe layout through a `KeyboardCallback` that is
        // given this view.
        val view = anchorViewUsingByKeyboardDetector
        if (view != null) {
            helper.attach(
                view,
                KeyboardCallback(
                    view,
                    this
                )
            )
        }
    }

    override fun applyPendingState(pendingState: Any?) {
        // Non-String or null state is ignored; loading needs `webView`, so this only works after
        // `createContentView`.
        if (pendingState is String) {
            firstLoadingUrl = pendingState
            if (firstLoadingUrl != null) {
                // With a header map, the extra headers go with this load; without one, a plain
                // load is made.
                if (headerMap != null) webView.loadUrl(firstLoadingUrl!!, headerMap!!)
                else webView.loadUrl(firstLoadingUrl!!)
            }
        }
    }

    override fun releaseResources() {
        logger.debug("onDestroy")
    }

    override fun setupViews() {
        logger.debug("onResume")
    }

    override fun detachViews() {
        logger.debug("onStop")
    }

    override val tagName: String
        get() = "WebViewFragment"

    /**
     * Keyboard detection is anchored on the swipe layout that wraps the WebView.
     */
    override val anchorViewUsingByKeyboardDetector: View
        get() = swipeLayout

    override val parentActivity: Activity
        get() = ActivityHolder.currentActivity!!

    /**
     * JavaScript bridge that lets the page enable or disable swipe-to-refresh.
     */
    class SwipeRefreshBridge(
        context: Context?,
        swipeRefreshLayout: SwipeRefreshLayout
    ) {
        private var swipeRefreshLayout = swipeRefreshLayout

        /**
         * Callable from page JavaScript under the bridge name, e.g.
         * `NngSdk.enableSwipeRefresh(false)` turns off pull-to-refresh for the page.
         */
        @JavascriptInterface
        fun enableSwipeRefresh(isSet: Boolean) {
            swipeRefreshLayout.isEnabled = isSet

        }
    }

    override fun pageStarted(webView: WebView, url: String?) {
        logger.debug("onPageStarted $url")
        // Clears any refresh spinner once a new load begins.
        swipeLayout.isRefreshing = false

        pageFinishedListener?.pageStarted(webView, url)
    }

    override fun pageFinished(webView: WebView, url: String?) {
        logger.debug("onPageFinished $url")

        pageFinishedListener?.pageFinished(webView, url)

        if (useCookieManager) {
            // Writes the cookies held in memory to persistent storage after each finished page.
            CookieManager.getInstance().flush()

        }

    }

    override fun errorReceived(webView: WebView, statusCode: Int, isHttpError: Boolean) {
        logger.debug("onPageLoadFailed ${webView.originalUrl} statusCode = $statusCode")

        // Forwards the `webView` field rather than the `webView` argument.
        pageFinishedListener?.errorReceived(this.webView, statusCode, isHttpError)
    }

    /**
     * Hands file chooser requests to the file uploader.
     */
    override fun showFileChooser(
        webView: WebView?,
        callback: ValueCallback<Array<Uri>>?,
        params: WebChromeClient.FileChooserParams?
    ): Boolean {
        webViewFileUploader.onShowFileChooser(callback, params)
        // Returning true tells the WebView that the request is handled and that the callback will
        // be answered by the uploader.
        return true
    }

    fun setHeader(header: Map<String, String>?) {
        // Headers are only used by the next load through `applyPendingState`, and
        // `createContentView` overwrites them with the credential map.
        this.headerMap = header
    }

    fun setParentActivityForFullscreen(activity: Activity) {
        // Needs `createContentView` to have run, since `webChromeClient` is lateinit; it replaces
        // the activity set from `ActivityHolder`.
        webChromeClient.activity = activity
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        pageFinishedListener = null
        // After destroy this WebView must not be used again, so a later load on it would not work.
        webView.destroy()
    }


}
