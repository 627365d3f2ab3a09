/*
 * Runs the app's single WebView screen. On create it builds a themed splash over the layout,
 * configures the WebView with several JavaScript bridges, then picks a server address and loads
 * it. The address comes from stored preferences or packaged properties, read on a background
 * executor, or from a remote resolution request when forceRetry is set or the error page's button
 * is pressed; that request's callback stores the result and reloads. The splash fades only when
 * both webReady (page committed, finished or failed) and firstPaintReady (page called pageReady,
 * or the 10-second timeout fired) are true. Notification intents are parsed into a shared static
 * payload and routed, and any openPage value is pushed into the page through injected JavaScript.
 */
package com.solrinex.app;

import a.ApiRequests;
import a.RequestOptions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import bridges.TomBridge;

import com.engagelab.privates.core.api.MTCorePrivatesApi;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import m0.StatusBarHelper;

import m8.LoadingController;
import m8.ThemeManager;

import o6.LayoutIds;
import o6.ViewIds;

import org.json.JSONArray;
import org.json.JSONObject;

import p6.ActivityLifecycleHelper;

import q1.EngageLabJsBridge;
import q1.NativeJsBridge;

import r6.ConfigLoader;
import r6.LocalConfigReader;
import r6.NotificationData;
import r6.NotificationRouter;

import t8.BridgeWebViewClient;
import t8.DialogHelper;
import t8.JsonParser;
import t8.WebViewSettingsHelper;
import t8.WindowStyler;

import utils.ReplacePropertiesUtil;

public class MainActivity extends Activity {

    // ===== 字段 =====
    public WebView webView;
    /**
     * Taken from ThemeManager after the skin is set in onCreate; supplies the colour for the
     * window, status bar and WebView background, and drives the splash progress bar and text, so
     * it must exist before setupWebView runs.
     */
    public LoadingController loadingController;
    /**
     * Set to null by removeSplash once the fade ends; maybeHideSplash checks for null before
     * animating.
     */
    public FrameLayout splashLayout;
    public ReplacePropertiesUtil properties;
    public WebViewClient webViewClient;
    public boolean flag = false;
    public int counter = 0;
    /**
     * Set once in maybeHideSplash and never reset in this class, so the fade runs at most once per
     * instance and later timeouts do nothing.
     */
    public boolean splashHidden = false;

    /**
     * Volatile because PageReadyBridge.pageReady writes it from the WebView's JavaScript bridge
     * thread while the UI thread reads it.
     */
    public volatile boolean firstPaintReady = false;
    /**
     * Reset to false by applyFrontAndLoad before each load and set true by the commit, finish and
     * main-frame error callbacks; handleIntent also reads it to decide whether to clear the intent
     * extras.
     */
    public volatile boolean webReady = false;

    // 若为 true：本次启动改为走“防御链路”（复用重试逻辑）
    public boolean forceRetry = false;

    public final boolean enabled = true;
    public boolean autoLoad = false;
    /**
     * Cleared only in onServerResolved, so while a resolution is outstanding any further retry
     * request returns at once.
     */
    public volatile boolean loading = false; // 防抖标志，防止重复加载
    /**
     * An empty string means nothing waits to be sent; set from a notification's openPage and
     * cleared by dispatchOpenUrl.
     */
    public String pendingOpenPage = "";
    public String pendingData = "";
    /**
     * Used only to run resolveAndApply, so the preference and property reads happen off the main
     * thread.
     */
    public final ExecutorService executor = Executors.newCachedThreadPool();

    public static String trimOrEmpty(String s) {
        return s == null ? "" : s.trim();
    }


    // === 启动超时兜底：H5 未 pageReady 时放行 first-paint 条件 ===
    private static final long SPLASH_TIMEOUT_MS = 10000L; // 10 秒

    /**
     * Posted by startDefendFlow. It only sets firstPaintReady; if the page has not yet committed,
     * webReady is still false and the splash stays until a WebView callback sets it and calls
     * maybeHideSplash again.
     */
    public final void onSplashTimeout() {
        if (!splashHidden) {
            Log.d("MainActivity", "Splash timeout -> force first-paint only");
            // —— 只改 ready 标志，不直接移除 splash ——
            firstPaintReady = true;      // 放行一次 hide 条件
            maybeHideSplash();           // 按现有规则判断是否真正移除
            Log.d("MainActivity", "h5调用了兜底" );
        }
    }

    public final void applyUrl(String targetUrl) {
        applyFrontAndLoad(targetUrl);
    }

    /**
     * Runs on the executor thread. The address is resolved there, and the WebView work is posted
     * back with runOnUiThread because WebView methods must be called on the UI thread.
     */
    public final void resolveAndApply() {
        String targetUrl = resolveServerUrl();
        runOnUiThread(() -> applyUrl(targetUrl));
    }

    /**
     * End action of the fade. Dropping the field lets the splash view be released once it leaves
     * the hierarchy.
     */
    public final void removeSplash() {
        ViewGroup parent = (ViewGroup) splashLayout.getParent();
        if (parent != null) parent.removeView(splashLayout);
        splashLayout = null;
    }

    /**
     * Positive-button handler of the exit dialog; its signature matches
     * DialogInterface.OnClickListener.
     */
    public final void onExitConfirmed(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Callback of the local-config initialisation. It re-runs handleIntent on the current intent,
     * and the token itself is only logged masked.
     */
    public final void onFirebaseReady(String token) {
        handleIntent(getIntent());
        Log.d("AppInit", "Firebase initialized from local config, token=" + (token == null ? "null" : "***"));
    }

    /**
     * Closes the loading dialog opened by runDefendAndLoad.
     */
    public final void onDialogDismissed() {
        DialogHelper.dismissLoading(this);
    }

    public final void onServerResolved(String serverAddr, Exception err) {
        // Cleared first so the error page's retry button can start a new resolution.
        loading = false;
        String incoming = (serverAddr == null) ? "" : serverAddr.trim();

        if (err == null && !incoming.isEmpty()) {
            SharedPreferences prefs = getSharedPreferences("CapacitorSettings", MODE_PRIVATE);
            prefs.edit().putString("serverUrl", incoming).apply();
            applyFrontAndLoad(stripTrailingSlashes(incoming));
        } else {
            applyFrontAndLoad(getFallbackAddress());
        }

        // The dialog closes 1200 ms later rather than at once, so it stays visible while the new
        // load begins.
        new Handler(getMainLooper()).postDelayed(() -> onDialogDismissed(), 1200);
    }

    // ========= 统一 Defend 回调处理 =========
    public final void onDefendResult(String serverAddr, String url, Exception err) {
        // Callback given to resolveServerAddress. It may arrive off the UI thread, so it hops
        // there; the url argument is not used.
        runOnUiThread(() -> onServerResolved(serverAddr, err));
    }

    // 启动期间锁定当前屏幕方向
    public final void lockOrientation() {
        // Released by unlockOrientation once the splash fades.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    /**
     * Called from the WebView callbacks, the timeout and pageReady.
     */
    public final void maybeHideSplash() {
        if (splashHidden) return;
        Log.d("MainActivity", "maybeHideSplash webReady=" + webReady + " fp=" + firstPaintReady);
        // Both the page-level signal and the WebView-level signal are needed; either alone leaves
        // the splash up.
        if (!webReady || !firstPaintReady) return;
        // Set before the 600 ms animation, so calls made during the fade return early.
        splashHidden = true;
        if (splashLayout != null) {
            splashLayout.animate()
                    .alpha(0f)
                    .setDuration(600)
                    .withEndAction(this::removeSplash)
                    .start();

            // Progress reaches 100 and orientation is unlocked only when a splash view still
            // exists.
            loadingController.setProgress(100);
            unlockOrientation();
        }
    }

    /**
     * Reached from onNewIntent, onPageCommitVisible, pageReady and the local-config callback, so
     * one intent can pass through here several times until its extras are cleared in step 4. It
     * reads three extras: data (notification payload), origin (marks a notification tap) and
     * targetLink (an external URL).
     */
    public void handleIntent(Intent intent) {
        String data = intent.getStringExtra("data");
        String origin = intent.getStringExtra("origin");
        String targetLink = intent.getStringExtra("targetLink");
        // Overwritten on every call, including with null.
        this.pendingData = data;

        Log.d("MainActivity", "data=" + data);
        Log.d("MainActivity", "origin=" + origin);

        // 1️⃣ 解析通知 payload 并保存
        if (data != null && !data.trim().isEmpty()) {
            // The parse result decides the stored shape. An object is stored as it is and its
            // openPage is picked up, an array is wrapped under "data", and any other result keeps
            // the raw text under "raw". For example, "[1,2]" becomes {"data":[1,2]}.
            Object parsed = JsonParser.parse(data);
            try {
                if (parsed instanceof JSONObject) {
                    NotificationData.payload = (JSONObject) parsed;
                    // Only a non-blank openPage replaces pendingOpenPage, so an earlier pending
                    // value survives a payload without one.
                    String openPage = NotificationData.payload.optString("openPage", null);
                    if (openPage != null && !openPage.trim().isEmpty()) {
                        pendingOpenPage = openPage;
                    }
                } else if (parsed instanceof JSONArray) {
                    JSONObject wrap = new JSONObject();
                    wrap.put("data", parsed);
                    NotificationData.payload = wrap;
                } else {
                    JSONObject wrap = new JSONObject();
                    wrap.put("raw", data);
                    NotificationData.payload = wrap;
                }

                Log.d("MainActivity", "🚀 payload in MainActivity = " + NotificationData.payload.toString());

            } catch (Exception ex) {
                Log.e("MainActivity", "parse notification data error", ex);
            }
        }

        // 2️⃣ 如果是点击通知（origin 存在），立刻尝试跳转
        if (origin != null && !origin.isEmpty()) {
            if (NotificationData.payload.length() > 0) {
                NotificationRouter.route(this, NotificationData.payload);
            }
        }

        if (targetLink != null && !targetLink.isEmpty()) {
            try {
                Log.e("MainActivity", "✅ 打开外部地址: " + targetLink);

                // Opens the link in another app with ACTION_VIEW; a failure, such as no app
                // handling the URI, is only logged.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(targetLink));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } catch (Exception e) {
                Log.e("MainActivity", "❌ 打开浏览器失败: " + e.getMessage());
            }
        }

        // 3)如果已经存在 openPage（比如点击通知前用户已经打开网页了），尝试立刻通知给已加载的 H5
        if (pendingOpenPage != null && !pendingOpenPage.isEmpty()) {
            // dispatchOpenUrl clears the pending values after posting the script.
            dispatchOpenUrl();
        }

        // 4)页面已可接收时视为已处理，之后页面再提交或刷新不再重复处理同一通知
        if (webReady) intent.replaceExtras((Bundle) null);
    }

    /**
     * Called with false from startDefendFlow when forceRetry is set, and with true from the error
     * page's AndroidRetry bridge; the flag only changes the dialog text.
     */
    public final void runDefendAndLoad(boolean isRetry) {
        if (loading) return;
        loading = true;

        Log.w("MainActivity", "runDefendAndLoad ENTER instance=" + System.identityHashCode(this) +
                " isRetry=" + isRetry);

        DialogHelper.showLoading(
                this,
                isRetry ? "retrying..." : "initializing..."
        );

        // === 发起请求 ===
        ApiRequests.RequestConfigBuilder configBuilder = new ApiRequests.RequestConfigBuilder();
        // Resolution settings: base path "/", three retries, and a probe request to the
        // home-setting path with language "en"; how ApiRequests uses them is decided inside that
        // class.
        configBuilder.basePath = "/";
        configBuilder.retryCount = 3;
        RequestOptions.Builder probeRequest = configBuilder.probeRequest;
        probeRequest.path = "/api/Home/GetHomeSetting";
        probeRequest.params.put("language", "en");
        configBuilder.probeEnabled = true;

        // 执行动态地址获取
        ApiRequests.resolveServerAddress(this, configBuilder, this::onDefendResult);
    }


    /**
     * Reached from applyFrontAndLoad when the target is not http(s), and from the main-frame error
     * callbacks through showErrorStatic.
     */
    public final void showErrorPage() {
        Log.w("MainActivity", "showOurErrorAndRetry ENTER instance=" + System.identityHashCode(this));
        webView.loadDataWithBaseURL("about:blank", errorPageHtml, "text/html", "UTF-8", null);
    }

    public static String stripTrailingSlashes(String address) {
        if (address == null) return "";
        while (address.endsWith("/")) address = address.substring(0, address.length() - 1);
        return address;
    }

    /**
     * The button's onclick checks each part of AndroidRetry.retry before calling it, so the page
     * throws nothing if the bridge is absent; the bridge ends in runDefendAndLoad(true).
     */
    public String errorPageHtml =
            "<!DOCTYPE html><html><head><meta charset='utf-8'>" +
                    "<meta name='viewport' content='width=device-width, initial-scale=1'>" +
                    "<style>" +
                    "body{background:#000;color:#eee;font-family:sans-serif;text-align:center;padding:40px}" +
                    "button{padding:12px 18px;font-size:16px;margin:6px;border:0;border-radius:8px}" +
                    "</style></head><body>" +
                    "<h1>Connection unavailable</h1>" +
                    "<p>We can’t reach the server. Try finding an available address.</p>" +
                    "<button onclick='(AndroidRetry&&AndroidRetry.retry&&AndroidRetry.retry())'>Find Available Address</button>" +
                    "</body></html>";


    // 通知跳转
    public final void dispatchOpenUrl() {
        // Does not wait for webReady. The script stores the value in window.__nativeOpenUrl and
        // calls AndroidOpenUrlFromNative only if the page defines it, so a page loaded later can
        // still read the global.
        if (webView == null || pendingOpenPage == null || pendingOpenPage.isEmpty()) return;
        String pageJson = pendingOpenPage.trim();
        if (pageJson.isEmpty()) return;
        String js =
                "window.__nativeOpenUrl = " + toJsString(pageJson) + ";\n" +
                        "if (window.AndroidOpenUrlFromNative) {\n" +
                        "  window.AndroidOpenUrlFromNative(window.__nativeOpenUrl);\n" +
                        "}";

        Log.d("MainActivity", "tryDispatchOpenUrlToWeb called, openPage=" + pendingOpenPage
                + " webReady=" + webReady + " h5PageReady=" + firstPaintReady);
        // Posted to the WebView's queue, and the pending fields are cleared right away, so each
        // openPage is sent once whether or not the page had a handler.
        webView.post(() -> evaluateJs(js));
        pendingOpenPage = "";
        pendingData = "";
    }

    /**
     * Backslashes are escaped first so the backslashes added for quotes are not doubled again:
     * a"b\ becomes "a\"b\\" with its quotes.
     */
    public static String toJsString(String s) {
        if (s == null) s = "";
        s = s.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
        return "\"" + s + "\"";
    }

    /**
     * Uses the splash background colour, or black if no controller exists yet, for both colour
     * arguments, so the window matches the splash.
     */
    public final void applyWindowStyle() {
        int bgColor = (this.loadingController != null)
                ? this.loadingController.getBackgroundColor(null)
                : Color.BLACK;
        WindowStyler.apply(this.getWindow(), true,true,true,false,false,bgColor, bgColor);

    }

    /**
     * Must run before the first load, because objects added with addJavascriptInterface appear in
     * the page only after the next load. The page relies on the names: the error page calls
     * AndroidRetry, and the ready script calls AndroidPageReady.
     */
    public final void setupWebView() {
        if (webView == null) throw new IllegalStateException("webView is null. Call setContentView & findViewById first.");
        WebSettings settings = webView.getSettings();
        webView.addJavascriptInterface(new TomBridge(this, webView), "TomNativeBridge");
        webView.addJavascriptInterface(new NativeJsBridge(this,this), "NativeBridge");
        webView.addJavascriptInterface(new AndroidRetryBridge(), "AndroidRetry");
        webView.addJavascriptInterface(new PageReadyBridge(), "AndroidPageReady");
        webView.addJavascriptInterface(new EngageLabJsBridge(this, webView),"EngageLabJsBridge");

        // 基础全屏 & 背景
        webView.setVerticalScrollBarEnabled(false); // 禁用垂直滚动条
        webView.setHorizontalScrollBarEnabled(false); // 禁用水平滚动条
        // Requires loadingController, which onCreate creates before startDefendFlow calls this
        // method.
        webView.setBackgroundColor(loadingController.getBackgroundColor(null)); // 设置 WebView 背景颜色

        // JS/存储/资源/图片
        settings.setJavaScriptEnabled(true); // 启用 JavaScript
        settings.setDomStorageEnabled(true); // 启用 DOM 存储
        settings.setAllowFileAccess(true); // 启用文件访问
        settings.setAllowContentAccess(true); // 启用内容访问
        settings.setLoadsImagesAutomatically(true); // 开启自动加载图片
        settings.setBlockNetworkImage(false); // 开启网络图片加载
        settings.setCacheMode(WebSettings.LOAD_DEFAULT); // 设置默认缓存模式
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW); // 设置混合内容模式

        // 视口与渲染策略
        WebViewSettingsHelper.configure(webView, true, true, false, false);

        // 调试开关
        WebView.setWebContentsDebuggingEnabled(properties.isDebugger());

        // 视觉回调
        this.webViewClient = new BridgeWebViewClient(MainActivity.this) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("MainActivity", "onPageStarted => " + url);
            }
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                // Marks the WebView side ready and injects window.postFirstFrame, which the page
                // calls to reach AndroidPageReady.pageReady. The __READY_SENT__ guard defines it
                // once per page document.
                webReady = true;
                view.evaluateJavascript("(function () {" +
                        "try {" +
                        "if (window.__READY_SENT__) return;" +
                        "window.__READY_SENT__ = true;" +
                        "window.postFirstFrame = function () {" +
                        "try {" +
                        "AndroidPageReady && AndroidPageReady.pageReady && AndroidPageReady.pageReady();" +
                        "} catch (e) { }" +
                        "}" +
                        "} catch (error) {}})()", null);
                MainActivity.this.maybeHideSplash();
                // Handles the current intent again now that the page can take an openPage script.
                handleIntent(getIntent());
                Log.d("MainActivity", "onPageCommitVisible => " + url);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // 这里通常已被 onPageCommitVisible 提前处理，做个兜底即可
                if (!webReady) {
                    webReady = true;
                    view.evaluateJavascript("(function () {" +
                            "try {" +
                            "if (window.__READY_SENT__) return;" +
                            "window.__READY_SENT__ = true;" +
                            "window.postFirstFrame = function () {" +
                            "try {" +
                            "AndroidPageReady && AndroidPageReady.pageReady && AndroidPageReady.pageReady();" +
                            "} catch (e) { }" +
                            "}" +
                            "} catch (error) {}})()", null);
                    MainActivity.this.maybeHideSplash();
                }
                Log.d("MainActivity", "onPageFinished => " + url);
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures count; sub-resource errors are ignored. The error page
                // replaces the load, and setting webReady lets the splash go once firstPaintReady
                // is also true, at the latest by the timeout.
                if (request != null && request.isForMainFrame()) {
                    try { view.stopLoading(); } catch (Throwable ignore) {}
                    showErrorStatic(MainActivity.this);
                    webReady = true;
                    MainActivity.this.maybeHideSplash();
                }
            }
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // Any HTTP error status on the main document, such as 404 or 500, is handled like
                // a network failure.
                if (request != null && request.isForMainFrame()) {
                    try { view.stopLoading(); } catch (Throwable ignore) {}
                    showErrorStatic(MainActivity.this);
                    webReady = true;
                    MainActivity.this.maybeHideSplash();
                }
            }
        };
        ((BridgeWebViewClient) this.webViewClient).setChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // 更新进度条
                getLoadingController(MainActivity.this).setStatusText("Loading…" + newProgress + "%");
                getLoadingController(MainActivity.this).setProgress(newProgress);
            }
        });
        ((BridgeWebViewClient) this.webViewClient).attach(webView);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The bridge client gets the result first; it returns true when it consumed it, and only
        // otherwise does the default handling run.
        if (this.webViewClient instanceof BridgeWebViewClient) {
            BridgeWebViewClient bridgeClient = (BridgeWebViewClient) this.webViewClient;
            if (bridgeClient.handleActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // 优先 WebView 返回
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        // 弹窗确认退出
        new AlertDialog.Builder(this)
                .setTitle("Confirm Exit")
                .setMessage("Do you really want to exit the game?")
                .setPositiveButton("Exit", this::onExitConfirmed)
                .setNegativeButton("Cancel", null)
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 1. 基础初始化
        super.onCreate(savedInstanceState);

        Log.w("MainActivity", "onCreate instance=" + System.identityHashCode(this));
        setContentView(LayoutIds.activity_main);
        webView = findViewById(ViewIds.webview);
        if (webView == null) {
            throw new IllegalStateException("R.id.webview not found in activity_main.xml");
        }
        properties = new ReplacePropertiesUtil(this);
        String skinName = this.properties.get("skinName");
        ThemeManager.setSkin(skinName);
        loadingController = ThemeManager.getLoadingController();
        // 2. 窗口层样式
        applyWindowStyle();
        applyStatusBar();
        lockOrientation();
        splashLayout = loadingController.createSplashLayout(this);
        // The splash is added on top of the layout, and bringToFront is posted so it stays above
        // the WebView after the first layout pass.
        addContentView(splashLayout, splashLayout.getLayoutParams());
        splashLayout.post(splashLayout::bringToFront);

        loadingController.setProgress(0);
        loadingController.setStatusText("Initial");

        // A null result means no local config; initialisation then waits for the page to supply
        // it.
        String localGa4 = LocalConfigReader.readConfig(this);
        if (localGa4 != null) {
            ConfigLoader.initFirebase(this, localGa4, (String token) -> onFirebaseReady(token));
        } else {
            Log.d("AppInit", "No local GA4 config, waiting H5 to provide.");
        }

        // 3. 启动首屏加载流程 / 防御流程
        startDefendFlow(webView);

        // 4. SDK 调试模式
        MTCorePrivatesApi.configDebugMode(this, true);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            try { webView.loadUrl("about:blank"); } catch (Throwable ignore) {}
            webView.clearHistory();
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");

            // 从父容器移除自身，避免内存泄漏
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }

            webView.removeAllViews();
            webView.destroy();
        }
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Log.w("MainActivity", "onNewIntent action=" + intent.getAction() + " data=" + intent.getData());
        handleIntent(intent);
    }

    @Override
    public void onPause() {
        ActivityLifecycleHelper.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityLifecycleHelper.onResume();
        applyStatusBar();
    }

    /**
     * Static accessors used by the inner bridge classes and the anonymous WebView client.
     */
    public static void showErrorStatic(MainActivity a) { a.showErrorPage(); }
    public static void retryDefend(MainActivity a,boolean isRetry) { a.runDefendAndLoad(isRetry); }
    public static boolean isWebReady(MainActivity a) { return a.webReady; }
    public static void setWebReady(MainActivity a,boolean v) { a.webReady = v; }
    public static boolean isFirstPaintReady(MainActivity a) { return a.firstPaintReady; }
    public static void setFirstPaintReady(MainActivity a,boolean v) { a.firstPaintReady = v; }
    public static void triggerMaybeHideSplash(MainActivity a) { a.maybeHideSplash(); }
    public static LoadingController getLoadingController(MainActivity a) { return a.loadingController; }

    /**
     * UNSPECIFIED hands orientation back to the system and manifest settings.
     */
    public final void unlockOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Each call schedules its own timeout; the forceRetry branch resolves remotely with a dialog,
     * and the default branch reads stored addresses in the background.
     */
    public final void startDefendFlow(WebView webView) {
        // 1. 初始化 WebView
        setupWebView();

        // 2. 启动超时（10 秒）
        new Handler(getMainLooper()).postDelayed(this::onSplashTimeout, SPLASH_TIMEOUT_MS);

        // 3. 分流
        if (forceRetry) {
            runDefendAndLoad(false);
        } else {
            // 正常走 SharedPreferences + fallback
            executor.execute(this::resolveAndApply);
        }
    }


    /**
     * Must run on the UI thread; dispatchOpenUrl reaches it through webView.post.
     */
    public final void evaluateJs(String js) {
        webView.evaluateJavascript(js, null);
    }

    /**
     * Tries the saved serverUrl, then the packaged packageAddress, each only if isValidAddress
     * accepts it. The last step repeats the same two checks through getFallbackAddress, so the
     * result is "" when neither is valid, and applyFrontAndLoad turns that into the error page.
     */
    public final String resolveServerUrl() {
        // 用户手动存储
        SharedPreferences prefs = getSharedPreferences("CapacitorSettings", MODE_PRIVATE);
        String saved = trimOrEmpty(prefs.getString("serverUrl", null));
        if (!saved.isEmpty() && ApiRequests.isValidAddress(saved, "/")) {
            return stripTrailingSlashes(saved);
        }

        // 2. 安装包地址
        String pkg = trimOrEmpty(this.properties.get("packageAddress"));
        if (!pkg.isEmpty() && ApiRequests.isValidAddress(pkg, "/")) {
            return stripTrailingSlashes(pkg);
        }

        // 3. 兜底地址
        return stripTrailingSlashes(getFallbackAddress());

    }

    // 读取已保存或安装包内的服务器地址，均不可用时返回空串
    public final String getFallbackAddress() {
        SharedPreferences prefs = getSharedPreferences("CapacitorSettings", MODE_PRIVATE);
        String saved = trimOrEmpty(prefs.getString("serverUrl", null));
        Log.d("MainActivity", ApiRequests.isValidAddress(saved, "/") + "@@@@");
        if (!saved.isEmpty() && ApiRequests.isValidAddress(saved, "/")) {
            return stripTrailingSlashes(saved);
        }

        String pkg = trimOrEmpty(this.properties.get("packageAddress"));
        if (!pkg.isEmpty() && ApiRequests.isValidAddress(pkg, "/")) {
            return stripTrailingSlashes(pkg);
        }

        return "";
    }

    // 一次落地
    public final void applyFrontAndLoad(String targetUrlOrEmpty) {
        Log.w("MainActivity", "applyFrontAndLoad instance=" + targetUrlOrEmpty);
        try {
            // —— 安全清理当前页面
            // 1) 标志位先复位
            this.webReady = false;

            // 2) 停止当前加载（不要重复 loadDataWithBaseURL("about:blank")）
            try { webView.stopLoading(); } catch (Throwable ignore) {}

            // 3) 清历史记录
            webView.clearHistory();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // getWebViewClient exists only from API 26, so the stored client is re-attached
                // there only, and only if something else replaced it.
                if (this.webViewClient != null && webView.getWebViewClient() != this.webViewClient) {
                    webView.setWebViewClient(this.webViewClient);
                }
            }
            Log.d("MainActivity", "applyFrontAndLoad -> " + targetUrlOrEmpty);

            if (targetUrlOrEmpty != null && (targetUrlOrEmpty.startsWith("http://") || targetUrlOrEmpty.startsWith("https://"))) {
                webView.loadUrl(targetUrlOrEmpty);
            } else {
                showErrorPage();
            }
        } catch (Throwable e) {
            // 不要再去 loadDataWithBaseURL("about:blank")，避免连锁崩溃
            Log.e("MainActivity", "applyFrontAndLoad failed", e);
        }
    }

    // 状态栏
    public final void applyStatusBar() {
        int fillColor = (this.loadingController != null) ? this.loadingController.getBackgroundColor(null) : Color.BLACK;

        // 1. 清除半透明状态栏与导航栏
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // 2. 填颜色块
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(fillColor);
        getWindow().setNavigationBarColor(fillColor);

        // 3. 清空 decorView 的 systemUiVisibility 标志
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        StatusBarHelper.setFitsSystemWindows(getWindow(), false);
    }

    // ================== 注入的 JS Bridges ==================

    public final class AndroidRetryBridge {
        @JavascriptInterface
        public void retry() {
            runOnUiThread(() -> retryDefend(MainActivity.this, true));
        }
    }

    /**
     * Reached through window.postFirstFrame. firstPaintReady is never reset in this class, so
     * after the first call later pages' pageReady calls do nothing.
     */
    public final class PageReadyBridge {
        @JavascriptInterface
        public void pageReady() {
            // 只处理一次
            if (!MainActivity.isFirstPaintReady(MainActivity.this)) {
                MainActivity.setFirstPaintReady(MainActivity.this, true);
                Log.d("MainActivity", "h5调用了pageReady");
                // The splash check and intent handling touch views and the WebView, so they run on
                // the UI thread.
                runOnUiThread(()-> {
                    MainActivity.triggerMaybeHideSplash(MainActivity.this);
                    handleIntent(getIntent());
                });
            }
        }
    }

}
