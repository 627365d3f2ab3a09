/*
 * Sets fitsSystemWindows on the window's content view, and does nothing when there is no content
 * view.
 */
package m0;

import android.view.View;
import android.view.Window;

public final class StatusBarHelper {
    public static void setFitsSystemWindows(Window window, boolean fits) {
        View content = window.findViewById(android.R.id.content);
        if (content != null) content.setFitsSystemWindows(fits);
    }
}
