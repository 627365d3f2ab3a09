/*
 * Keeps the chosen skin name in a static field and builds a new LoadingController on each call:
 * "ocean" and "ember" get their own colours, and any other name gets the black default.
 */
package m8;

import android.graphics.Color;

/** The skins that skinName in app.properties chooses from; an unknown name gets the default. */
public final class ThemeManager {
    private static String skin = "default";

    public static void setSkin(String name) {
        // Null resets to the default. Names are trimmed but matched case-sensitively, so " ocean "
        // picks ocean.
        skin = name == null ? "default" : name.trim();
    }

    public static LoadingController getLoadingController() {
        switch (skin) {
            case "ocean":
                return new LoadingController(Color.rgb(6, 40, 84), Color.rgb(64, 196, 255), Color.WHITE);
            case "ember":
                return new LoadingController(Color.rgb(74, 14, 14), Color.rgb(255, 152, 0), Color.WHITE);
            default:
                return new LoadingController(Color.BLACK, Color.rgb(255, 193, 7), Color.LTGRAY);
        }
    }
}
