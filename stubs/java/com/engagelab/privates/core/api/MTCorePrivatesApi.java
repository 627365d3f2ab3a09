package com.engagelab.privates.core.api;

import android.content.Context;

/** Stand-in for EngageLab's push SDK, which no registry here serves: it keeps the debug flag only. */
public class MTCorePrivatesApi {
    public static volatile boolean debugMode;

    public static void configDebugMode(Context context, boolean enable) {
        debugMode = enable;
    }
}
