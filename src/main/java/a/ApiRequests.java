/*
 * Picks a server address from the comma-separated backupAddresses setting. resolveServerAddress
 * reads the setting on the caller's thread, then a worker thread named "ApiRequests" walks the
 * candidates in order and skips any that isValidAddress rejects. With probing off, the first valid
 * candidate wins at once. With probing on, each candidate's probeUrl is fetched up to retryCount
 * times and the first 2xx answer wins. Success and failure both reach the Callback on that worker
 * thread, so UI work done in a callback has to be posted to the main thread.
 */
package a;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Map;

import utils.ReplacePropertiesUtil;

/** Finds a server that answers among the backupAddresses of app.properties. */
public final class ApiRequests {
    /**
     * Used for both the connect and the read timeout, so one attempt on a silent host can take
     * about ten seconds.
     */
    private static final int TIMEOUT_MS = 5000;

    /**
     * The worker thread reads these fields while it runs; a retryCount of 0 or less still gives
     * one attempt per candidate.
     */
    public static final class RequestConfigBuilder {
        public String basePath = "/";
        public int retryCount = 1;
        public boolean probeEnabled = false;
        public final RequestOptions.Builder probeRequest = new RequestOptions.Builder();
    }

    public interface Callback {
        void onResult(String serverAddr, String url, Exception err);
    }

    /** An http or https address with a host, that basePath can be joined to. */
    public static boolean isValidAddress(String address, String basePath) {
        if (address == null) return false;
        try {
            URI uri = new URI(join(address.trim(), basePath));
            return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
                    && uri.getHost() != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static void resolveServerAddress(Context context, RequestConfigBuilder config, Callback callback) {
        // A missing key gives null, which becomes one empty candidate that fails validation, so
        // the failure callback follows with "among: null".
        String candidates = new ReplacePropertiesUtil(context).get("backupAddresses");
        new Thread(() -> {
            IOException last = null;
            for (String candidate : (candidates == null ? "" : candidates).split(",")) {
                String address = candidate.trim();
                if (!isValidAddress(address, config.basePath)) continue;
                if (!config.probeEnabled) {
                    callback.onResult(address, null, null);
                    return;
                }
                String url = probeUrl(address, config);
                for (int attempt = 0; attempt < Math.max(1, config.retryCount); attempt++) {
                    try {
                        int code = get(url);
                        // A non-2xx status is kept as an IOException, so the final error can carry
                        // it as its cause.
                        if (code >= 200 && code < 300) {
                            callback.onResult(address, url, null);
                            return;
                        }
                        last = new IOException(url + " answered HTTP " + code);
                    } catch (IOException e) {
                        last = e;
                    }
                    Log.w("ApiRequests", "probe " + url + " failed: " + last.getMessage());
                }
            }
            // last is null when no candidate was valid enough to be probed.
            callback.onResult(null, null, new IOException("No available address among: " + candidates, last));
        }, "ApiRequests").start();
    }

    static String probeUrl(String address, RequestConfigBuilder config) {
        Uri.Builder url = Uri.parse(join(address, config.basePath, config.probeRequest.path)).buildUpon();
        for (Map.Entry<String, String> param : config.probeRequest.params.entrySet()) {
            url.appendQueryParameter(param.getKey(), param.getValue());
        }
        return url.build().toString();
    }

    /** The address and the paths, with one slash between each two. */
    static String join(String address, String... paths) {
        StringBuilder url = new StringBuilder(address.replaceAll("/+$", ""));
        for (String path : paths) {
            String part = path == null ? "" : path.replaceAll("^/+|/+$", "");
            if (!part.isEmpty()) url.append('/').append(part);
        }
        return url.toString();
    }

    private static int get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            // Only the status is read; the finally block disconnects even when the request throws.
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }
}
