/*
 * Runs the whole pay path inside Robolectric. setUp points gamecore at a local StubServer through
 * the application's metadata and initialises the launcher. Each test starts a pay from a plain
 * host activity and drives the screens the launcher starts by building them from the captured
 * intents. Server replies arrive on the main looper, so the wait helpers idle that looper in a
 * loop until an expected callback string shows up in events, or ten seconds pass. Tests that leave
 * a pay open back out of it, since a second startPay is refused while one is running.
 */
package com.transsion.gamepay.unipin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.httprequest.HostEnv;
import com.transsion.gamecore.util.CryptoUtils;
import com.transsion.gamepay.ipay.ActivityProvider;
import com.transsion.gamepay.ipay.IPayLauncher;
import com.transsion.gamepay.ipay.IPayLauncherProvider;
import com.transsion.gamepay.ipay.InitCallback;
import com.transsion.gamepay.ipay.InitInfo;
import com.transsion.gamepay.ipay.PayCallback;
import com.transsion.gamepay.ipay.PayInfo;
import com.transsion.gamepay.ipay.PayResultInfo;
import com.transsion.gamepay.unipin.ui.JsSubmitBridge;
import com.transsion.gamepay.unipin.ui.UnipinPayChannelActivity;
import com.transsion.gamepay.unipin.ui.WebActivity;
import com.transsion.gamepay.unipin.ui.WebViewManager;
import com.transsion.gamepay.unipin.ui.WebViewOperator;
import com.transsion.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The UniPin launcher as a host uses it (provider, init, startPay), against the stand-in backend.
 * Each test ends its payment, since the session is process-wide.
 */
@RunWith(RobolectricTestRunner.class)
public class UnipinPayLauncherTest {

    /**
     * Started once for the class and stopped after the last test.
     */
    private static StubServer server;

    /**
     * Copy-on-write because callbacks may add entries while waitFor reads them. Each entry is the
     * callback's name, then the event, then the order id or error code.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Runs pay callbacks on the calling thread, so events are recorded the moment the launcher
     * reports them.
     */
    private final Executor direct = Runnable::run;
    private final IPayLauncherProvider provider = new UnipinPayLauncherProvider();
    private IPayLauncher launcher;
    private Activity host;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        // The server's URL and public key go into the application's metadata, under the keys
        // gamecore defines, before GameCoreInitializer.init runs.
        meta.putString(HostEnv.TEST_HOST_KEY, server.baseUrl());
        meta.putString(CryptoUtils.SERVER_PUBLIC_KEY, server.publicKey());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = meta;
        final Handler main = new Handler(Looper.getMainLooper());
        GameCoreInitializer.init(new GameCoreInitializer.Builder(app, "demo-app-key")
                .setDebuggable(true).setEnv("test").setExecutor(main::post));

        launcher = provider.createPayLauncher();
        // Init results are only recorded in events; no test here asserts on them.
        launcher.init(new InitInfo.Builder(app, InitInfo.ENV_TEST).build(), new InitCallback() {
            @Override
            public void successful() {
                events.add("initSuccessful");
            }

            @Override
            public void failure(int errorCode, String errorMsg) {
                events.add("initFailure " + errorCode);
            }
        });
        // A bare, fully set-up activity acts as the host. Its shadow captures the intents the
        // launcher starts from it.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void channelListShowsTheServersUnipinChannels() {
        UnipinPayChannelActivity list = startPayAndOpenList(payCallback("pay"));

        RecyclerView channels = list.findViewById(R.id.rv_channel_content);
        // The server is expected to list exactly one channel, shown as "Gift Card".
        assertEquals(1, channels.getAdapter().getItemCount());
        TextView name = channels.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_payment_method_card_name);
        assertEquals("Gift Card", name.getText().toString());

        // Backing out of the list ends the pay with failure code 6003, which also frees the
        // process-wide session for the next test.
        list.onBackPressed();
        waitFor("pay payFailure 6003");
    }

    @Test
    public void pickedChannelCreatesOrderOpensPayPageAndResultUrlReportsPaying() throws Exception {
        WebActivity web = pickFirstChannelAndOpenPayPage(payCallback("pay"));
        String orderId = web.getIntent().getStringExtra(WebActivity.EXTRA_ORDER_ID);
        String payUrl = web.getIntent().getStringExtra(WebActivity.EXTRA_URL);
        assertEquals(server.baseUrl() + "pay/" + orderId, payUrl);
        waitFor("pay payOrderCreated " + orderId);

        WebView webView = webView(web);
        assertEquals(payUrl, shadowOf(webView).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

        // The pay page links to the result URL the order was created with; the web screen catches it.
        String resultUrl = link(payUrl);
        assertEquals("https://" + web.getPackageName() + "/payresult", resultUrl);
        // A true result means the web screen handles the result URL itself instead of loading it.
        // It then reports paying and finishes.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, resultUrl));
        waitFor("pay paying " + orderId);
        assertTrue(web.isFinishing());
    }

    @Test
    public void submitOnThePayPageOpensTheWalletAndReportsPaying() {
        WebActivity web = pickFirstChannelAndOpenPayPage(payCallback("pay"));
        String orderId = web.getIntent().getStringExtra(WebActivity.EXTRA_ORDER_ID);

        // What the injected page script calls when the user submits on the wallet's page.
        ((JsSubmitBridge) shadowOf(webView(web)).getJavascriptInterface("callJava")).onSubmitClick();

        // Submitting makes the web screen start an activity for the notifications URI and report
        // paying.
        assertEquals("ovo://notifications", shadowOf(web).getNextStartedActivity().getDataString());
        waitFor("pay paying " + orderId);
    }

    @Test
    public void backOnPayPageReturnsToChannelList() {
        WebActivity web = pickFirstChannelAndOpenPayPage(payCallback("pay"));
        Toolbar bar = web.findViewById(R.id.web_toolbar);
        assertEquals("Close", bar.getTitle().toString());

        web.onBackPressed();
        // Back on the web screen starts the channel list again and finishes the web screen. The
        // test then backs out of that new list, so the pay ends with 6003.
        Intent listIntent = shadowOf(web).getNextStartedActivity();
        assertEquals(UnipinPayChannelActivity.class.getName(), listIntent.getComponent().getClassName());
        assertTrue(web.isFinishing());

        Robolectric.buildActivity(UnipinPayChannelActivity.class, listIntent).setup().get().onBackPressed();
        waitFor("pay payFailure 6003");
    }

    @Test
    public void secondStartPayIsRefusedAndTheFirstGoesOn() {
        UnipinPayChannelActivity list = startPayAndOpenList(payCallback("first"));
        // Cleared so that only the second pay's callbacks are checked.
        events.clear();

        launcher.startPay(activityProvider(), payInfo(), payCallback("second"), direct);
        // The refusal is synchronous. With the direct executor, "payFailure 6009" is already in
        // events when startPay returns, and nothing else is.
        assertEquals(Arrays.asList("second payFailure 6009"), events);

        list.onBackPressed();
        waitFor("first payFailure 6003");
    }

    @Test
    public void webViewMadeOnTheMainThreadTakesAnAttachAndBridgeAtOnce() {
        Application app = RuntimeEnvironment.getApplication();
        WebViewManager manager = new WebViewManager();
        FrameLayout container = new FrameLayout(app);
        Object bridge = new Object();

        // All three steps run on the main thread with no looper idling in between. Even so, the
        // WebView is already the container's first child and the bridge is registered under
        // "callJava".
        manager.createWebView(app);
        manager.attachWebView(container);
        manager.addBridge(bridge);

        assertSame(manager.getWebView(), container.getChildAt(0));
        assertSame(bridge, shadowOf(manager.getWebView()).getJavascriptInterface("callJava"));
    }

    @Test
    public void resetDetachesThePayPageWebViewAndCanBeRepeated() {
        Application app = RuntimeEnvironment.getApplication();
        FrameLayout container = new FrameLayout(app);
        WebView webView = new WebView(app);
        container.addView(webView);
        WebViewOperator operator = new WebViewOperator(webView);

        // reset removes the WebView from its parent. The second call checks that reset copes with
        // a WebView that no longer has a parent.
        operator.reset();
        assertEquals(0, container.getChildCount());
        operator.reset();
    }

    /**
     * Waits for the launcher to start the channel list and builds that activity from the same
     * intent. It then idles the main looper so pending work, such as the channel reply, is
     * processed before the list is inspected.
     */
    private UnipinPayChannelActivity startPayAndOpenList(PayCallback callback) {
        launcher.startPay(activityProvider(), payInfo(), callback, direct);
        Intent listIntent = waitForStartedActivity();
        assertEquals(UnipinPayChannelActivity.class.getName(), listIntent.getComponent().getClassName());
        UnipinPayChannelActivity list = Robolectric.buildActivity(UnipinPayChannelActivity.class, listIntent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private WebActivity pickFirstChannelAndOpenPayPage(PayCallback callback) {
        UnipinPayChannelActivity list = startPayAndOpenList(callback);
        RecyclerView channels = list.findViewById(R.id.rv_channel_content);
        // Clicking a channel finishes the list. Once the order request answers, the web screen is
        // started.
        channels.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(list.isFinishing());

        Intent webIntent = waitForStartedActivity();
        assertEquals(WebActivity.class.getName(), webIntent.getComponent().getClassName());
        return Robolectric.buildActivity(WebActivity.class, webIntent).setup().get();
    }

    private static WebView webView(WebActivity web) {
        // The shared WebView is attached as the first child of fl_web_webview.
        return (WebView) ((FrameLayout) web.findViewById(R.id.fl_web_webview)).getChildAt(0);
    }

    private ActivityProvider activityProvider() {
        return new ActivityProvider() {
            @Override
            public Activity getActivity() {
                return host;
            }
        };
    }

    private PayInfo payInfo() {
        return new PayInfo.Builder("demo-app-key", "sub-1", provider.supportPayTypes(), "IDR", "15000")
                .setMcc("510")
                .setLevel("1")
                .setCpOrderId("cp-order-1")
                .setProductId("gems_100")
                .setProductName("100 Gems")
                .build();
    }

    private PayCallback payCallback(final String name) {
        return new PayCallback() {
            @Override
            public void coreOrderCreated(PayInfo payInfo, PayResultInfo payResultInfo) {
                events.add(name + " coreOrderCreated " + payResultInfo.orderId);
            }

            @Override
            public void paying(PayInfo payInfo, PayResultInfo payResultInfo) {
                events.add(name + " paying " + payResultInfo.orderId);
            }

            @Override
            public void paySuccess(PayInfo payInfo, PayResultInfo payResultInfo) {
                events.add(name + " paySuccess " + payResultInfo.orderId);
            }

            @Override
            public void payFailure(PayInfo payInfo, PayResultInfo payResultInfo, int errorCode, String errorMsg) {
                events.add(name + " payFailure " + errorCode);
            }

            @Override
            public void payOrderCreated(PayInfo payInfo, PayResultInfo payResultInfo) {
                events.add(name + " payOrderCreated " + payResultInfo.orderId);
            }
        };
    }

    /** Runs the main looper until the host has started an activity (server answers come there). */
    private Intent waitForStartedActivity() {
        // Polls every 20 ms for up to 10 s, idling the main looper each round so posted server
        // replies run. getNextStartedActivity consumes the intent, so each call returns the next
        // one started.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(host).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            sleep();
        }
        throw new AssertionError("no activity started; callbacks: " + events);
    }

    /**
     * Same polling as waitForStartedActivity, but matches an exact event string. On timeout, the
     * message lists every callback seen.
     */
    private void waitFor(String event) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (events.contains(event)) {
                return;
            }
            sleep();
        }
        throw new AssertionError("no '" + event + "'; callbacks: " + events);
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static String link(String pageUrl) throws Exception {
        try (InputStream in = new URL(pageUrl).openStream()) {
            // The \A delimiter makes next() return the whole stream as a single token.
            String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            Matcher matcher = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
            assertTrue(html, matcher.find());
            // Takes the first href on the page and unescapes &amp;, so a?x=1&amp;y=2 becomes
            // a?x=1&y=2 for the comparison.
            return matcher.group(1).replace("&amp;", "&");
        }
    }
}
