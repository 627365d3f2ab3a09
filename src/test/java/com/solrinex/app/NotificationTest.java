/*
 * Checks how notification extras reach the page. A data extra is parsed into
 * NotificationData.payload, and its openPage is handed to the page by script once the page has
 * loaded. A targetLink is opened in another activity. The payload is static, so it is reset before
 * each test.
 */
package com.solrinex.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import r6.NotificationData;

public class NotificationTest extends AppTest {
    @Before
    public void clearPayload() {
        NotificationData.payload = new JSONObject();
    }

    @Test
    public void notificationStartHandsOpenPageToThePageAndOpensTargetLink() {
        // The launch intent carries a JSON data extra, an origin and a targetLink.
        launch(new Intent().putExtra("data", "{\"openPage\":\"/pages/bonus\"}").putExtra("origin", "push")
                .putExtra("targetLink", "https://game.example/news"));
        pageLoads();
        // The page gets openPage both as window.__nativeOpenUrl and, when the function is defined,
        // through AndroidOpenUrlFromNative; the value appears as a quoted string.
        assertEquals("window.__nativeOpenUrl = \"/pages/bonus\";\n"
                        + "if (window.AndroidOpenUrlFromNative) {\n  window.AndroidOpenUrlFromNative(window.__nativeOpenUrl);\n}",
                web().getLastEvaluatedJavascript());
        // pendingOpenPage is emptied once delivered, and the link opens as an ACTION_VIEW intent
        // with FLAG_ACTIVITY_NEW_TASK set.
        assertEquals("", activity.pendingOpenPage);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://game.example/news"), view.getData());
        assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A second page load neither repeats the script nor reopens the link.
        pageLoads();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(web().getLastEvaluatedJavascript().startsWith("window.__nativeOpenUrl"));
    }

    @Test
    public void runningAppGetsTheNotificationThroughOnNewIntent() {
        launch(null);
        // A running activity gets the intent through onNewIntent, and openPage is delivered
        // without a new page load.
        controller.newIntent(new Intent().putExtra("data", "{\"openPage\":\"/pages/mail\"}").putExtra("origin", "push"));
        idle(Duration.ZERO);
        assertTrue(web().getLastEvaluatedJavascript().startsWith("window.__nativeOpenUrl = \"/pages/mail\";"));
        assertEquals("/pages/mail", NotificationData.payload.optString("openPage"));
    }

    @Test
    public void arrayAndTextAreWrappedAndOriginAloneDoesNothing() {
        launch(null);
        // A JSON array is wrapped under "data", and plain text is wrapped under "raw".
        controller.newIntent(new Intent().putExtra("data", "[1,2]"));
        assertEquals("{\"data\":[1,2]}", NotificationData.payload.toString());
        controller.newIntent(new Intent().putExtra("data", "open the shop"));
        assertEquals("{\"raw\":\"open the shop\"}", NotificationData.payload.toString());

        NotificationData.payload = new JSONObject();
        // An origin without data, or an empty intent, leaves the payload empty and triggers no
        // script and no activity.
        controller.newIntent(new Intent().putExtra("origin", "push"));
        controller.newIntent(new Intent());
        idle(Duration.ZERO);
        assertEquals(0, NotificationData.payload.length());
        assertNull(web().getLastEvaluatedJavascript());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
