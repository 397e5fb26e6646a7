/*
 * Drives a plug-in pay launcher end to end under instrumentation. run installs an ActivityMonitor
 * that captures, rather than launches, every activity the launcher starts. pay then inits the
 * launcher, starts a pay, and opens each captured screen itself with startActivitySync. Captured
 * intents pass through a queue that nextStarted polls while idling the main thread. If a screen
 * doesn't appear within WAIT_MS, the demo prints which one and returns. Every PayCallback event is
 * printed with the demo's name in front.
 */
package com.transsion.example;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.transsion.gamepay.ipay.ActivityProvider;
import com.transsion.gamepay.ipay.IPayLauncher;
import com.transsion.gamepay.ipay.IPayLauncherProvider;
import com.transsion.gamepay.ipay.InitCallback;
import com.transsion.gamepay.ipay.InitInfo;
import com.transsion.gamepay.ipay.PayCallback;
import com.transsion.gamepay.ipay.PayInfo;
import com.transsion.gamepay.ipay.PayResultInfo;

import java.io.PrintStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The launcher host's part of a pay through a plug-in (Coda's, UniPin's): creates its launcher,
 * inits it, starts a pay and prints each callback. Under Robolectric it also plays the user: it opens the screens the
 * launcher starts, picks the first channel on the list screen and stops once the web pay screen
 * shows. gamecore must be initialised first, with the backend settings pointed at the stand-in.
 */
public class LauncherPayDemo {

    /**
     * Longest wait for each screen, in milliseconds.
     */
    private static final long WAIT_MS = 10000;

    private final PrintStream out;
    /**
     * Filled by the monitor and drained by nextStarted: one intent per started screen, in start
     * order.
     */
    private final BlockingQueue<Intent> started = new LinkedBlockingQueue<>();

    private final String name;
    private final IPayLauncherProvider provider;

    public LauncherPayDemo(PrintStream out, String name, IPayLauncherProvider provider) {
        this.out = out;
        this.name = name;
        this.provider = provider;
    }

    /** Runs on the main thread with the game's activity as the host. */
    public void run(final Activity host) throws InterruptedException {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Screens the launcher starts come here, so the demo can open them as the user would.
        Instrumentation.ActivityMonitor monitor = new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                started.add(intent);
                // A non-null result makes Instrumentation skip the real launch, so the demo alone
                // decides when each screen opens.
                return new Instrumentation.ActivityResult(Activity.RESULT_OK, null);
            }
        };
        instrumentation.addMonitor(monitor);
        try {
            pay(instrumentation, host);
        } finally {
            instrumentation.removeMonitor(monitor);
        }
    }

    private void pay(Instrumentation instrumentation, final Activity host) throws InterruptedException {

        IPayLauncher launcher = provider.createPayLauncher();
        launcher.init(new InitInfo.Builder(host.getApplicationContext(), InitInfo.ENV_TEST).build(),
                new InitCallback() {
                    @Override
                    public void successful() {
                        out.println(name + ": init successful");
                    }

                    @Override
                    public void failure(int errorCode, String errorMsg) {
                        out.println(name + ": init failure " + errorCode + " " + errorMsg);
                    }
                });

        // The cp order id carries the current time in milliseconds, so repeated runs send
        // different ids.
        PayInfo payInfo = new PayInfo.Builder("demo-app-key", "demo-sub", provider.supportPayTypes(), "IDR", "15000")
                .setPaymentCore(provider.id())
                .setCountryCode("ID")
                .setMcc("510")
                .setLevel("1")
                .setCpOrderId("cp-" + System.currentTimeMillis())
                .setProductId("gems_100")
                .setProductName("100 Gems")
                .build();
        // Runs each callback on the thread that reports it, so the prints appear in callback
        // order.
        Executor callbackExecutor = new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        };
        launcher.startPay(new ActivityProvider() {
            @Override
            public Activity getActivity() {
                return host;
            }
        }, payInfo, printingCallback(), callbackExecutor);

        // The first screen started is expected to be the channel list; null means none appeared
        // within WAIT_MS.
        Intent listIntent = nextStarted(instrumentation);
        if (listIntent == null) {
            out.println(name + ": no channel list screen");
            return;
        }
        Activity list = instrumentation.startActivitySync(listIntent);
        instrumentation.waitForIdleSync();
        // The list is found by walking the view tree, not by id, so any plug-in layout with a
        // RecyclerView works; the first one found depth-first is used.
        RecyclerView channels = findRecyclerView(list.getWindow().getDecorView());
        out.println(name + ": channel list screen shows " + channels.getAdapter().getItemCount() + " channels");
        // waitForIdleSync above lets the list bind and lay out before position 0 is clicked.
        channels.findViewHolderForAdapterPosition(0).itemView.performClick();
        out.println(name + ": picked the first channel");

        Intent webIntent = nextStarted(instrumentation);
        if (webIntent == null) {
            out.println(name + ": no web pay screen");
            return;
        }
        instrumentation.startActivitySync(webIntent);
        instrumentation.waitForIdleSync();
        // The web screen's URL is read from the "extra_url" extra of its intent.
        out.println(name + ": web pay screen loads " + webIntent.getStringExtra("extra_url"));
    }

    /** Runs the main looper until the launcher starts a screen, or gives up after WAIT_MS. */
    private Intent nextStarted(Instrumentation instrumentation) throws InterruptedException {
        // poll() never blocks. Idling the main thread between polls is what lets the launcher's
        // posted work start the next screen.
        long end = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < end) {
            instrumentation.waitForIdleSync();
            Intent intent = started.poll();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /**
     * Depth-first, children in index order; returns null when the tree has no RecyclerView.
     */
    private static RecyclerView findRecyclerView(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecyclerView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private PayCallback printingCallback() {
        return new PayCallback() {
            @Override
            public void coreOrderCreated(PayInfo payInfo, PayResultInfo payResultInfo) {
                out.println(name + ": coreOrderCreated " + payResultInfo);
            }

            @Override
            public void paying(PayInfo payInfo, PayResultInfo payResultInfo) {
                out.println(name + ": paying " + payResultInfo);
            }

            @Override
            public void paySuccess(PayInfo payInfo, PayResultInfo payResultInfo) {
                out.println(name + ": paySuccess " + payResultInfo);
            }

            @Override
            public void payFailure(PayInfo payInfo, PayResultInfo payResultInfo, int errorCode, String errorMsg) {
                out.println(name + ": payFailure " + errorCode + " " + errorMsg);
            }

            @Override
            public void payOrderCreated(PayInfo payInfo, PayResultInfo payResultInfo) {
                out.println(name + ": payOrderCreated " + payResultInfo);
            }
        };
    }
}
