/*
 * Installs itself as a WebView's client and adds a chrome client that passes page progress to a
 * replaceable WebChromeClient. That chrome client also turns file-input requests into
 * startActivityForResult. The activity must pass its results to handleActivityResult, which hands
 * the picked URIs (or null) to the pending callback and then clears it. At most one callback is
 * pending at a time.
 */
package t8;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The WebView's client, with a chrome client that passes progress on and serves input type=file. */
public class BridgeWebViewClient extends WebViewClient {
    public static final int FILE_CHOOSER_REQUEST = 0x5E1;

    private final Activity activity;
    /**
     * The wrapper reads this field on every call, so a setChromeClient made after attach still
     * takes effect.
     */
    private WebChromeClient chromeClient = new WebChromeClient();
    /**
     * Set by onShowFileChooser and consumed by handleActivityResult.
     */
    private ValueCallback<Uri[]> filePathCallback;

    public BridgeWebViewClient(Activity activity) {
        this.activity = activity;
    }

    public void setChromeClient(WebChromeClient chromeClient) {
        this.chromeClient = chromeClient;
    }

    public void attach(WebView webView) {
        webView.setWebViewClient(this);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                chromeClient.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // A new request first answers the previous one with null, so the earlier file
                // input is not left waiting.
                if (filePathCallback != null) filePathCallback.onReceiveValue(null);
                filePathCallback = callback;
                try {
                    activity.startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST);
                    return true;
                } catch (ActivityNotFoundException e) {
                    filePathCallback = null;
                    return false;
                }
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or arriving with no callback pending, are left to the
        // caller.
        if (requestCode != FILE_CHOOSER_REQUEST || filePathCallback == null) return false;
        Uri[] picked = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Multi-select results arrive as ClipData, which is checked before getData; two picked
            // files give a two-element array.
            ClipData clip = data.getClipData();
            if (clip != null) {
                picked = new Uri[clip.getItemCount()];
                for (int i = 0; i < picked.length; i++) picked[i] = clip.getItemAt(i).getUri();
            } else if (data.getData() != null) {
                picked = new Uri[]{data.getData()};
            }
        }
        // A cancel or an empty result passes null.
        filePathCallback.onReceiveValue(picked);
        filePathCallback = null;
        return true;
    }
}
