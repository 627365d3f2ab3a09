/*
 * Base class for Robolectric tests of MainActivity. launch runs the activity with an intent and
 * waits until its WebView has been asked to load an address, and web() exposes that WebView's
 * shadow. idle runs the main looper over fake time. waitFor alternates idling with real sleeps, so
 * results from background threads can arrive.
 */
package com.solrinex.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** Launches MainActivity as a device would and plays the WebView engine's part. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    void launch(Intent intent) {
        // setup runs the activity through to resumed; launch then waits until a URL has been
        // loaded.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        waitFor(() -> web().getLastLoadedUrl() != null);
    }

    ShadowWebView web() {
        return shadowOf(activity.webView);
    }

    /** The page at the last loaded address loads and becomes visible. */
    void pageLoads() {
        // Fires the client's page-started and page-finished callbacks for the current address.
        web().performSuccessfulPageLoadClientCallbacks();
        activity.webView.loadUrl(web().getLastLoadedUrl());
        // Runs the main-thread tasks those callbacks posted, without advancing the clock.
        idle(Duration.ZERO);
    }

    SharedPreferences settings() {
        // The tests write and read serverUrl in this preferences file.
        return activity.getSharedPreferences("CapacitorSettings", Context.MODE_PRIVATE);
    }

    static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    static void waitFor(BooleanSupplier done) {
        // The 20-second limit is real time, because the awaited work may run on threads the fake
        // clock does not drive, such as the probe thread.
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle(Duration.ZERO);
            try {
                // The real sleep gives background threads time to progress between polls.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
