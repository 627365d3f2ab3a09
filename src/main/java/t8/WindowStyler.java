/*
 * Styles a window's system bars in one call. It first applies optional flag changes, then sets
 * light or dark bar icons, then sets the two bar colours.
 */
package t8;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class WindowStyler {
    public static void apply(Window window, boolean drawBarBackgrounds, boolean clearTranslucentStatus,
                             boolean clearTranslucentNavigation, boolean lightStatusBar, boolean lightNavigationBar,
                             int statusBarColor, int navigationBarColor) {
        if (drawBarBackgrounds) window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (clearTranslucentStatus) window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (clearTranslucentNavigation) window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        View decor = window.getDecorView();
        // Both light-icon bits are cleared first, so the two arguments fully decide them; any
        // other visibility bits already set are kept.
        int flags = decor.getSystemUiVisibility()
                & ~(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        if (lightStatusBar) flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        if (lightNavigationBar) flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        decor.setSystemUiVisibility(flags);
        // The bar colours only show when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set and the
        // translucent flags are cleared, which is what the first three arguments control.
        window.setStatusBarColor(statusBarColor);
        window.setNavigationBarColor(navigationBarColor);
    }
}
