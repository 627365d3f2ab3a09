/*
 * Re-exports the app's activity_main layout resource id as a constant.
 */
package o6;

import com.solrinex.app.R;

public final class LayoutIds {
    public static final int activity_main = R.layout.activity_main;
}
