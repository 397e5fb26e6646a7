/*
 * Shared setup and waits for the pay tests. startServer points the app's meta-data at a local
 * server, initPay and initPayWithProducts init pay in debug mode with a test operator, and pay
 * starts a purchase from a game screen and builds the pay screen from the intent it started. The
 * callback classes record what the SDK hands back, and await spins the main looper with short
 * sleeps until a condition holds, so posted work runs while the test thread waits. Database reads
 * go through the single worker thread that offMain uses.
 */
package com.transsion.gamepay.core;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.transsion.gamecore.httprequest.HostEnv;
import com.transsion.gamepay.core.bean.OrderInfo;
import com.transsion.gamepay.core.bean.ProductConfig;
import com.transsion.gamepay.core.jsonbean.OrderRecord;
import com.transsion.gamepay.core.proguard.OrderCacheManager;
import com.transsion.pay.paysdk.manager.PaySDKManager;
import com.transsion.gamecore.util.CryptoUtils;
import com.transsion.stub.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Test settings: the stand-in backend on loopback, named by the app's meta-data, and waits that
 * keep the main looper running (the SDK and the billing stand-in post to it).
 */
public final class PayTestSupport {

    /**
     * One thread serves every offMain call, so database reads run one at a time and never on the
     * main thread; it is never shut down.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    /** Starts the stand-in server and points the app's TEST_HOST and SERVER_PUBLIC_KEY at it. */
    static StubServer startServer() throws Exception {
        // The server starts with 0 rather than a fixed port, and the port actually in use is read
        // back later with port().
        StubServer server = StubServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        Bundle settings = new Bundle();
        settings.putString(HostEnv.TEST_HOST_KEY, server.baseUrl());
        settings.putString(CryptoUtils.SERVER_PUBLIC_KEY, server.publicKey());
        // The whole meta-data Bundle is replaced, so any other meta-data keys the app had are gone
        // for the test.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = settings;
        return server;
    }

    /** Inits pay as a game does, in debug mode with a test SIM operator. */
    static void initPay(String testMccMnc) {
        initPay("demo-app-key", testMccMnc, null);
    }

    /**
     * supplementCallback may be null, which is what the one-argument form passes.
     */
    static void initPay(String appKey, String testMccMnc, SupplementCallback supplementCallback) {
        PayInitializer.init(new PayInitializer.Builder(RuntimeEnvironment.getApplication(), appKey)
                .setDebuggable(true).setTestMccMnc(testMccMnc).setSupplementCallback(supplementCallback));
    }

    /**
     * Inits pay with READ_PHONE_STATE granted and waits for the product list, whose prices pay
     * needs; returns the game's screen to pay from.
     */
    static FragmentActivity initPayWithProducts(String testMccMnc) throws Exception {
        return initPayWithProducts("demo-app-key", testMccMnc, null);
    }

    static FragmentActivity initPayWithProducts(String appKey, String testMccMnc, SupplementCallback supplementCallback)
            throws Exception {
        // The permission is granted before init, so it is in place from the start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        initPay(appKey, testMccMnc, supplementCallback);
        Products products = new Products();
        // Products fills its map when response is called, and await then runs the main looper
        // until that has happened.
        PayHelper.getProductConfig(products);
        products.await();
        // setup takes the new activity to resumed, so the pay can start from it.
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * PayHelper.pay from the game's screen, then opens the pay screen it starts, as the system
     * would. The clock moves past PayHelper's 500 ms throttle first.
     */
    static ActivityController<PayProgressActivity> pay(FragmentActivity game, String productId, PayCallback callback) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        PayHelper.pay(game, new PayParams.Builder(productId), callback);
        // The intent that PayHelper started is read from the shadow, because Robolectric does not
        // launch it by itself.
        Intent intent = shadowOf(game).getNextStartedActivity();
        // setup runs the pay screen through create, start and resume with that intent.
        return Robolectric.buildActivity(PayProgressActivity.class, intent).setup();
    }

    /**
     * A pay that the user leaves once billing has started and before it answers (the billing
     * stand-in answers the backend only): the game gets 9000 and the order stays cached.
     */
    static OrderRecord payAndLeave(FragmentActivity game, String productId) throws Exception {
        PaySDKManager.setNextPaymentUnanswered(true);
        ActivityController<PayProgressActivity> screen = pay(game, productId, new Result());
        // A cached order shows that billing has begun, and only then is the screen torn down.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return OrderCacheManager.getCachedOrder() != null;
            }
        });
        screen.pause().stop().destroy();
        // Returns the record that is still cached after the screen is gone.
        return OrderCacheManager.getCachedOrder().orderRecord;
    }

    /** Runs the main looper until a dialog shows, and returns it. */
    static Dialog awaitDialog() throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Only a dialog that is showing counts, because getLatestDialog can return one
                // that was already dismissed.
                Dialog latest = ShadowDialog.getLatestDialog();
                return latest != null && latest.isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** A PayCallback that keeps the first result it gets. */
    static class Result implements PayCallback {
        /**
         * success is boxed and null until the first result arrives. keep sets it last, so a reader
         * that sees it set also sees code and orderInfo.
         */
        volatile Boolean success;
        volatile OrderInfo orderInfo;
        volatile int code;

        @Override
        public void paySuccess(@NonNull PayParams params, OrderInfo orderInfo) {
            keep(true, orderInfo, 0);
        }

        @Override
        public void payFailure(@NonNull PayParams params, OrderInfo orderInfo, int code) {
            keep(false, orderInfo, code);
        }

        /**
         * The null test is synchronized, so when two callbacks race on different threads only the
         * first is kept and later results are dropped.
         */
        private synchronized void keep(boolean success, OrderInfo orderInfo, int code) {
            if (this.success == null) {
                this.orderInfo = orderInfo;
                this.code = code;
                this.success = success;
            }
        }

        /**
         * Returns this so a call can chain to the fields. If 20 s pass without a result it still
         * returns, with success left null.
         */
        Result await() throws Exception {
            PayTestSupport.await(new Callable<Boolean>() {
                public Boolean call() {
                    return success != null;
                }
            });
            return this;
        }
    }

    /** A SupplementCallback that keeps what it gets. */
    static class Supplements implements SupplementCallback {
        /**
         * Holds the params of whichever callback ran last, while reissue and supplement results
         * are kept in separate fields.
         */
        volatile PayParams params;
        volatile OrderInfo reissued;
        volatile OrderInfo supplemented;
        /**
         * Stays null unless supplementOrderFail has run.
         */
        volatile Integer failureCode;

        @Override
        public void reissueProduct(PayParams params, OrderInfo orderInfo) {
            this.params = params;
            reissued = orderInfo;
        }

        @Override
        public void supplementOrderSuccess(PayParams params, OrderInfo orderInfo) {
            this.params = params;
            supplemented = orderInfo;
        }

        @Override
        public void supplementOrderFail(PayParams params, OrderInfo orderInfo, int code) {
            this.params = params;
            supplemented = orderInfo;
            failureCode = code;
        }
    }

    /** A ConfigCallback that keeps the list it gets, by product id. */
    static class Products implements ConfigCallback {
        volatile Map<String, ProductConfig> byId;

        @Override
        public void response(List<ProductConfig> list) {
            // A product id that appears twice keeps its last entry, and byId is set only once the
            // map is full, so await never sees a partial map.
            Map<String, ProductConfig> map = new HashMap<>();
            for (ProductConfig product : list) {
                map.put(product.id, product);
            }
            byId = map;
        }

        Map<String, ProductConfig> await() throws Exception {
            PayTestSupport.await(new Callable<Boolean>() {
                public Boolean call() {
                    return byId != null;
                }
            });
            return byId;
        }
    }

    /** Runs the main looper until the condition holds; false after 20 s. */
    static boolean await(Callable<Boolean> condition) throws Exception {
        // The condition is tested after each idle, about every 20 ms, until the deadline passes.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // idle runs every task that is due on the main looper, so posted callbacks fire before
            // the condition is tested.
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return true;
            }
            Thread.sleep(20);
        }
        // Timing out returns false instead of throwing, so callers that ignore the result carry
        // on.
        return false;
    }

    /** The device joins Wi-Fi: each network callback hears of it, as from the system. */
    public static void connectWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Network 1 is given only a Wi-Fi transport.
        Network wifi = ShadowNetwork.newInstance(1);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(wifi, capabilities);
        // Calls onAvailable on every registered callback directly, on the calling thread.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(wifi);
        }
    }

    /** The database may not be read on the main thread. */
    static <T> T offMain(Callable<T> call) throws Exception {
        // Blocks until the worker finishes, and an exception thrown in call comes back wrapped in
        // an ExecutionException.
        return worker.submit(call).get();
    }
}
