/*
 * Checks MainActivity from a plain launch. It covers the packaged address, the five page
 * interfaces and the default skin's splash, which leaves on pageReady or after ten seconds. It
 * also covers a saved address taking precedence, back handling with an exit prompt, file input,
 * foreground tracking and release of the WebView on destroy.
 */
package com.solrinex.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.engagelab.privates.core.api.MTCorePrivatesApi;

import java.time.Duration;

import m8.ThemeManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import p6.ActivityLifecycleHelper;

public class LaunchTest extends AppTest {
    @Test
    public void launchShowsSkinnedSplashUntilThePageIsReady() {
        launch(null);
        // With no saved serverUrl, the first packaged candidate is loaded; this is the same port
        // ProbeTest's first server uses.
        assertEquals("http://127.0.0.1:8080", web().getLastLoadedUrl());
        for (String name : new String[]{"TomNativeBridge", "NativeBridge", "AndroidRetry", "AndroidPageReady",
                "EngageLabJsBridge"}) {
            assertNotNull(name, web().getJavascriptInterface(name));
        }
        assertTrue(MTCorePrivatesApi.debugMode);
        // Black is the default skin's background, and it is applied to the WebView and the status
        // bar as well as the splash.
        assertEquals(Color.BLACK, web().getBackgroundColor());
        assertEquals(Color.BLACK, activity.getWindow().getStatusBarColor());
        // The column is the splash's first child, with the bar at index 0 and the text at index 1,
        // as LoadingController builds them.
        ViewGroup column = (ViewGroup) activity.splashLayout.getChildAt(0);
        ProgressBar bar = (ProgressBar) column.getChildAt(0);
        TextView status = (TextView) column.getChildAt(1);
        assertEquals("Initial", status.getText().toString());
        // Orientation stays locked while the splash shows and returns to UNSPECIFIED once the
        // splash goes.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.getRequestedOrientation());

        pageLoads();
        // Page progress reaches the status text as "Loading…" plus the percentage, but a finished
        // load alone does not remove the splash.
        assertEquals("Loading…100%", status.getText().toString());
        assertNotNull("splash waits for pageReady", activity.splashLayout);
        ((MainActivity.PageReadyBridge) web().getJavascriptInterface("AndroidPageReady")).pageReady();
        // One second of fake time lets the removal finish. The checks below show the field cleared
        // and the splash detached from its parent.
        idle(Duration.ofSeconds(1));
        assertNull(activity.splashLayout);
        assertNull(column.getParent().getParent());
        // The bar keeps its final value of 100 after removal.
        assertEquals(100, bar.getProgress());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void splashGoesTenSecondsAfterStartWithoutPageReady() {
        launch(null);
        pageLoads();
        // Nine seconds after start the splash is still there; two more seconds, eleven in all,
        // pass the ten-second limit.
        idle(Duration.ofSeconds(9));
        assertNotNull(activity.splashLayout);
        idle(Duration.ofSeconds(2));
        assertNull(activity.splashLayout);
    }

    @Test
    public void savedAddressComesBeforeThePackagedOne() {
        launch(null);
        settings().edit().putString("serverUrl", " http://127.0.0.1:9000// ").commit();
        launch(null);
        assertEquals("http://127.0.0.1:9000", web().getLastLoadedUrl());
        // A saved ftp address fails the http/https check, so the packaged address is used again.
        settings().edit().putString("serverUrl", "ftp://127.0.0.1:9000").commit();
        launch(null);
        assertEquals("http://127.0.0.1:8080", web().getLastLoadedUrl());
    }

    @Test
    public void unknownSkinGetsTheBlackDefault() {
        ThemeManager.setSkin("ocean");
        // getBackgroundColor does not read its context, so null is passed.
        assertNotEquals(Color.BLACK, ThemeManager.getLoadingController().getBackgroundColor(null));
        ThemeManager.setSkin("no-such-skin");
        assertEquals(Color.BLACK, ThemeManager.getLoadingController().getBackgroundColor(null));
    }

    @Test
    public void backGoesBackInHistoryElseAsksBeforeExit() {
        launch(null);
        web().setCanGoBack(true);
        // With history available, back only calls goBack.
        activity.onBackPressed();
        assertEquals(1, web().getGoBackInvocations());
        web().setCanGoBack(false);
        activity.onBackPressed();
        // The negative button closes the prompt and leaves the activity running. The positive
        // button of a second prompt, titled "Confirm Exit", finishes it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(Duration.ZERO);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertEquals("Confirm Exit", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileInputGetsThePickedFileOrNullOnCancel() {
        launch(null);
        Uri[][] received = new Uri[2][];
        Intent picker = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        WebChromeClient chrome = web().getWebChromeClient();
        // Calls the installed chrome client directly with a Params whose createIntent returns the
        // picker, so the started intent can be compared by identity.
        chrome.onShowFileChooser(activity.webView, uris -> received[0] = uris, new Params(picker));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertSame(picker, request.intent);
        Uri file = Uri.parse("content://media/1");
        // Delivers the result to the activity, whose result handling brings the picked URI to the
        // callback.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, received[0]);

        // Seeded with a non-null value, so the assertion proves that cancel actually delivered
        // null.
        received[1] = new Uri[0];
        chrome.onShowFileChooser(activity.webView, uris -> received[1] = uris, new Params(picker));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertNull(received[1]);
    }

    @Test
    public void pauseResumeKeepForegroundAndDestroyReleasesTheWebView() {
        launch(null);
        // foreground follows resume and pause.
        assertTrue(ActivityLifecycleHelper.foreground);
        controller.pause();
        assertFalse(ActivityLifecycleHelper.foreground);
        // A red status bar set while paused is black again after resume, so resume reapplies the
        // bar style.
        activity.getWindow().setStatusBarColor(Color.RED);
        controller.resume();
        assertTrue(ActivityLifecycleHelper.foreground);
        assertEquals(Color.BLACK, activity.getWindow().getStatusBarColor());
        controller.pause().stop().destroy();
        // Destroy both destroys the WebView and removes it from its parent.
        assertTrue(web().wasDestroyCalled());
        assertNull(activity.webView.getParent());
    }

    /**
     * Minimal FileChooserParams: BridgeWebViewClient only calls createIntent, and the other
     * methods return fixed values.
     */
    static final class Params extends WebChromeClient.FileChooserParams {
        final Intent intent;
        Params(Intent intent) { this.intent = intent; }
        @Override public Intent createIntent() { return intent; }
        @Override public int getMode() { return MODE_OPEN; }
        @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
    }
}
