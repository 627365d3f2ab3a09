package r6;

import android.app.Activity;

import com.solrinex.app.MainActivity;

import org.json.JSONObject;

public final class NotificationRouter {
    /** Hands the payload's openPage to the page now, on the UI thread. */
    public static void route(Activity activity, JSONObject payload) {
        String openPage = payload.optString("openPage", "").trim();
        if (openPage.isEmpty() || !(activity instanceof MainActivity)) return;
        MainActivity main = (MainActivity) activity;
        main.runOnUiThread(() -> {
            main.pendingOpenPage = openPage;
            main.dispatchOpenUrl();
        });
    }
}
