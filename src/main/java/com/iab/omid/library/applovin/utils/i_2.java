/*
 * Passes WebView registration and unregistration straight through to OmidJs, holding no state of
 * its own.
 */
package com.iab.omid.library.applovin.utils;

import android.webkit.WebView;

import java.util.Set;

import omidjs.OmidJs;

public class i_2 {
    public void a(WebView webView, String str) {
        OmidJs.unregister(webView, str);
    }

    public void a(WebView webView, String str, Set<String> set, OmidJs.OmidCallback omidCallback) {
        OmidJs.register(webView, str, set, omidCallback);
    }
}
