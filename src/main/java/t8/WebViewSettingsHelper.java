/*
 * Applies the viewport and zoom settings to a WebView's WebSettings in one call: wide viewport,
 * overview mode, zoom support and built-in zoom controls, each set from its own flag.
 */
package t8;

import android.webkit.WebSettings;
import android.webkit.WebView;

public final class WebViewSettingsHelper {
    public static void configure(WebView webView, boolean wideViewPort, boolean overviewMode,
                                 boolean supportZoom, boolean builtInZoomControls) {
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(wideViewPort);
        settings.setLoadWithOverviewMode(overviewMode);
        settings.setSupportZoom(supportZoom);
        settings.setBuiltInZoomControls(builtInZoomControls);
    }
}
