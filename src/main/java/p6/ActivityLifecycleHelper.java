package p6;

/** Whether the app is in the foreground, kept by MainActivity's onPause / onResume. */
public final class ActivityLifecycleHelper {
    public static volatile boolean foreground = false;

    public static void onPause() {
        foreground = false;
    }

    public static void onResume() {
        foreground = true;
    }
}
