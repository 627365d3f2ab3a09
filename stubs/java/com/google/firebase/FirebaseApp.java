package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's FirebaseApp. The real SDK comes only as AARs that need Google Play services
 * and Google's servers at run time; this keeps the default app's options, with the real signatures.
 */
public class FirebaseApp {
    private static FirebaseApp defaultApp;
    private final FirebaseOptions options;

    private FirebaseApp(FirebaseOptions options) {
        this.options = options;
    }

    public static FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        defaultApp = new FirebaseApp(options);
        return defaultApp;
    }

    public static FirebaseApp getInstance() {
        if (defaultApp == null) throw new IllegalStateException("Default FirebaseApp is not initialized");
        return defaultApp;
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
