// Stand-in for the measurement SDK (not rebuilt here): keeps which WebViews are registered.
package omidjs;

import android.webkit.WebView;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class OmidJs {
    public interface OmidCallback {
    }

    /** The registered WebViews with their session ids. */
    public static final Map<WebView, String> registered = new ConcurrentHashMap<>();

    public static void register(WebView webView, String sessionId, Set<String> scripts, OmidCallback callback) {
        registered.put(webView, sessionId);
    }

    public static void unregister(WebView webView, String sessionId) {
        registered.remove(webView, sessionId);
    }
}
