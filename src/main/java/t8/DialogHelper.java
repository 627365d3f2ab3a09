/*
 * Keeps one shared indeterminate, non-cancelable progress dialog. Showing a new one first
 * dismisses the old one. Dismissal skips destroyed activities but always forgets the dialog.
 */
package t8;

import android.app.Activity;
import android.app.ProgressDialog;

public final class DialogHelper {
    private static ProgressDialog dialog;

    public static void showLoading(Activity activity, String message) {
        dismissLoading(activity);
        dialog = ProgressDialog.show(activity, null, message, true, false);
    }

    public static void dismissLoading(Activity activity) {
        if (dialog != null && dialog.isShowing() && !activity.isDestroyed()) dialog.dismiss();
        dialog = null;
    }
}
