package r6;

import android.content.Context;

/** The GA4 config that the page handed to NativeBridge, kept on the device. */
public final class LocalConfigReader {
    public static final String PREFS = "Ga4Config";
    public static final String KEY = "config";

    public static String readConfig(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
    }
}
