package q1;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.solrinex.app.MainActivity;

import r6.ConfigLoader;
import r6.LocalConfigReader;

/** The page's "NativeBridge": the page hands over its GA4 config here. */
public class NativeJsBridge {
    private final MainActivity main;

    /** MainActivity hands itself as both arguments. */
    public NativeJsBridge(Activity activity, MainActivity main) {
        this.main = main;
    }

    @JavascriptInterface
    public void provideGa4Config(String configJson) {
        main.getSharedPreferences(LocalConfigReader.PREFS, Context.MODE_PRIVATE).edit()
                .putString(LocalConfigReader.KEY, configJson).apply();
        ConfigLoader.initFirebase(main, configJson, main::onFirebaseReady);
    }
}
