/*
 * Loads assets/app.properties once per instance and serves lookups from it. If the file cannot be
 * opened or read, the error is logged and keys that were not loaded return null.
 */
package utils;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** The settings shipped in assets/app.properties. */
public class ReplacePropertiesUtil {
    private final Properties properties = new Properties();

    public ReplacePropertiesUtil(Context context) {
        try (InputStream in = context.getAssets().open("app.properties")) {
            properties.load(in);
        } catch (IOException e) {
            Log.e("ReplacePropertiesUtil", "app.properties not readable", e);
        }
    }

    public String get(String key) {
        return properties.getProperty(key);
    }

    public boolean isDebugger() {
        // True only for the text "true", in any case; a missing key gives false.
        return Boolean.parseBoolean(get("debugger"));
    }
}
