package q1;

import android.app.Activity;
import android.webkit.WebView;

/** Registered as the page's "EngageLabJsBridge"; the page calls no method of it yet. */
public class EngageLabJsBridge {
    public EngageLabJsBridge(Activity activity, WebView webView) {
    }
}
