package com.navercorp.nng.android.sdk.ui.webkit

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * The SDK screen's WebView; its fullscreen video goes through DialogChromeClient.
 */
class VideoEnabledWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs)
