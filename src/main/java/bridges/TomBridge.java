package bridges;

import android.app.Activity;
import android.webkit.WebView;

/** Registered as the page's "TomNativeBridge"; the page calls no method of it yet. */
public class TomBridge {
    public TomBridge(Activity activity, WebView webView) {
    }
}
