/*
 * Checks the GA4 handover: the page passes its config through the NativeBridge interface, which
 * stores it and starts Firebase. A later launch starts Firebase from the stored copy without
 * waiting for the page. Configs that cannot be read are only logged and never reach the callback.
 */
package com.solrinex.app;

import static org.junit.Assert.*;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import q1.NativeJsBridge;
import r6.LocalConfigReader;

public class FirebaseTest extends AppTest {
    /**
     * Holds the four fields ConfigLoader requires, plus measurementId, which it does not read.
     */
    static final String CONFIG = "{\"apiKey\":\"key-1\",\"appId\":\"1:42:android:ab\",\"projectId\":\"game-1\","
            + "\"messagingSenderId\":\"42\",\"measurementId\":\"G-1\"}";

    /**
     * Counts the log lines under a tag whose message contains the text, so asserting 1 also
     * catches duplicate logs.
     */
    static long logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.contains(text)).count();
    }

    NativeJsBridge bridge() {
        return (NativeJsBridge) web().getJavascriptInterface("NativeBridge");
    }

    @Test
    public void pageHandsItsConfigAndTheNextLaunchStartsFirebaseFromIt() {
        launch(null);
        assertEquals(1, logged("AppInit", "waiting H5 to provide"));
        bridge().provideGa4Config(CONFIG);
        idle(Duration.ZERO);
        assertEquals(1, logged("AppInit", "Firebase initialized from local config, token=***"));
        assertEquals(CONFIG, LocalConfigReader.readConfig(activity));

        // Full teardown before the relaunch; ShadowLog.clear drops the first launch's lines, so
        // the counts below see only the second launch.
        controller.pause().stop().destroy();
        ShadowLog.clear();
        launch(null);
        idle(Duration.ZERO);
        assertEquals(0, logged("AppInit", "waiting H5 to provide"));
        assertEquals(1, logged("AppInit", "Firebase initialized from local config, token=***"));
    }

    @Test
    public void configThatCannotBeReadIsLoggedAndNotCalledBack() {
        launch(null);
        bridge().provideGa4Config("not json");
        // This is valid JSON but lacks projectId and messagingSenderId, so getString fails and it
        // logs the same message as text that is not JSON.
        bridge().provideGa4Config("{\"apiKey\":\"key-1\",\"appId\":\"1:42:android:ab\"}");
        idle(Duration.ZERO);
        assertEquals(2, logged("ConfigLoader", "GA4 config not usable"));
        assertEquals(0, logged("AppInit", "Firebase initialized"));
    }
}
