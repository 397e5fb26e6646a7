package com.transsion.gamepay.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.transsion.gamecore.httprequest.HostEnv;
import com.transsion.gamepay.core.bean.ProductConfig;
import com.transsion.gamecore.util.CryptoUtils;
import com.transsion.stub.server.StubServer;

import org.robolectric.RuntimeEnvironment;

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
final class PayTestSupport {

    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    /** Starts the stand-in server and points the app's TEST_HOST and SERVER_PUBLIC_KEY at it. */
    static StubServer startServer() throws Exception {
        StubServer server = StubServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        Bundle settings = new Bundle();
        settings.putString(HostEnv.TEST_HOST_KEY, server.baseUrl());
        settings.putString(CryptoUtils.SERVER_PUBLIC_KEY, server.publicKey());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = settings;
        return server;
    }

    /** Inits pay as a game does, in debug mode with a test SIM operator. */
    static void initPay(String testMccMnc) {
        PayInitializer.init(new PayInitializer.Builder(RuntimeEnvironment.getApplication(), "demo-app-key")
                .setDebuggable(true).setTestMccMnc(testMccMnc));
    }

    /** A ConfigCallback that keeps the list it gets, by product id. */
    static class Products implements ConfigCallback {
        volatile Map<String, ProductConfig> byId;

        @Override
        public void response(List<ProductConfig> list) {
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
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The database may not be read on the main thread. */
    static <T> T offMain(Callable<T> call) throws Exception {
        return worker.submit(call).get();
    }
}
