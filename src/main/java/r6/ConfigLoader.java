/*
 * Turns a GA4 JSON config into FirebaseOptions, starts FirebaseApp with them and asks Firebase
 * Messaging for a token, which is handed to the callback. Bad input ends in one log line and no
 * callback.
 */
package r6;

import android.content.Context;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;

public final class ConfigLoader {
    public interface Callback {
        void onReady(String token);
    }

    /** Starts Firebase from a GA4 config and calls back with the messaging token on the main thread. */
    public static void initFirebase(Context context, String configJson, Callback callback) {
        try {
            // apiKey, appId, projectId and messagingSenderId are required, and getString throws
            // when any of them is missing. Other fields, such as measurementId, are not read.
            JSONObject config = new JSONObject(configJson);
            FirebaseOptions options = new FirebaseOptions.Builder()
                    .setApiKey(config.getString("apiKey"))
                    .setApplicationId(config.getString("appId"))
                    .setProjectId(config.getString("projectId"))
                    .setGcmSenderId(config.getString("messagingSenderId"))
                    .build();
            FirebaseApp.initializeApp(context, options);
            // Only success is listened for, so a failed token request calls nothing back.
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(callback::onReady);
        } catch (Exception e) {
            Log.e("ConfigLoader", "GA4 config not usable: " + e.getMessage());
        }
    }
}
