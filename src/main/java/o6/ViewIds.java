/*
 * Re-exports the app's webview view resource id as a constant.
 */
package o6;

import com.solrinex.app.R;

public final class ViewIds {
    public static final int webview = R.id.webview;
}
