/*
 * Checks the retry path against local HTTP servers on the two packaged ports. The page's
 * AndroidRetry interface shows a "retrying..." dialog and probes each candidate with retries. The
 * first candidate that answers 2xx is loaded and saved. When none answers, the packaged address
 * loads without being saved. Each test creates its own servers, and they are stopped afterwards.
 */
package com.solrinex.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import a.ApiRequests;

import android.app.ProgressDialog;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The candidates in app.properties are http://127.0.0.1:8080 then http://127.0.0.1:8081. */
public class ProbeTest extends AppTest {
    final List<HttpServer> servers = new CopyOnWriteArrayList<>();

    List<String> serve(int port, int status) throws Exception {
        // The server's handler thread adds request URIs while the test thread reads them, hence a
        // copy-on-write list.
        List<String> asked = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().toString());
            // A length of -1 sends no body; the probe reads only the status.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        servers.add(server);
        return asked;
    }

    @After
    public void stopServers() {
        servers.forEach(server -> server.stop(0));
    }

    void retry() {
        ((MainActivity.AndroidRetryBridge) web().getJavascriptInterface("AndroidRetry")).retry();
        // Runs the main-thread work that retry posted; the probing itself runs on its own thread,
        // hence the waitFor calls below.
        idle(Duration.ZERO);
    }

    @Test
    public void retryLoadsAndSavesTheFirstAddressThatAnswers() throws Exception {
        List<String> failing = serve(8080, 500);
        List<String> answering = serve(8081, 200);
        launch(null);
        retry();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("retrying...", shadowOf(dialog).getMessage().toString());
        waitFor(() -> "http://127.0.0.1:8081".equals(web().getLastLoadedUrl()));
        // The 500 server gets three requests, one per attempt, before 8081 answers on its first
        // try with the probe path and the language parameter.
        assertEquals(3, failing.size());
        assertEquals(List.of("/api/Home/GetHomeSetting?language=en"), answering);
        // The answering address is saved as serverUrl, which launch reads before the packaged
        // address.
        assertEquals("http://127.0.0.1:8081", settings().getString("serverUrl", null));
        assertTrue(dialog.isShowing());
        // The dialog is still up after the load and closes within 1.2 seconds of fake time.
        idle(Duration.ofMillis(1200));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void whenNoneAnswersThePackagedAddressLoadsAndRetryProbesAgain() throws Exception {
        List<String> first = serve(8080, 500);
        List<String> second = serve(8081, 503);
        launch(null);
        // Loading a blank page first means the wait below passes only once the fallback load
        // happens.
        activity.webView.loadUrl("about:blank");
        retry();
        waitFor(() -> "http://127.0.0.1:8080".equals(web().getLastLoadedUrl()));
        // That is three attempts on each of the two servers.
        assertEquals(6, first.size() + second.size());
        assertNull(settings().getString("serverUrl", null));
        retry();
        // A second retry probes both servers again, doubling the count to 12.
        waitFor(() -> first.size() + second.size() == 12);
    }

    @Test
    public void isValidAddressWantsHttpOrHttpsWithAHost() {
        assertTrue(ApiRequests.isValidAddress("http://127.0.0.1:8080", "/"));
        assertTrue(ApiRequests.isValidAddress("https://game.example/", "/"));
        assertFalse(ApiRequests.isValidAddress("ftp://127.0.0.1", "/"));
        assertFalse(ApiRequests.isValidAddress("http://", "/"));
        // A bare host and port has no http or https scheme, so it is rejected.
        assertFalse(ApiRequests.isValidAddress("127.0.0.1:8080", "/"));
        assertFalse(ApiRequests.isValidAddress("", "/"));
        assertFalse(ApiRequests.isValidAddress(null, "/"));
    }
}
