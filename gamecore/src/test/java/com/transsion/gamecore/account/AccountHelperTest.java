/*
 * Drives login against a local StubServer under Robolectric. The manifest meta-data points HostEnv
 * at the server and holds a public key, and an observer collects login results in a queue. The
 * test expects a false login result while a foreign key is set. It then puts the server's own key
 * into the same Bundle and expects a true result, after which an account read carries a uid.
 * tearDown stops the server after the test.
 */
package com.transsion.gamecore.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.util.Base64;

import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.bean.AccountInfo;
import com.transsion.gamecore.httprequest.HostEnv;
import com.transsion.gamecore.track.TrackerAccount;
import com.transsion.gamecore.track.TrackerHelper;
import com.transsion.gamecore.util.CryptoUtils;
import com.transsion.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AccountHelperTest {
    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginFailsWithAWrongKeyThenGetsTheUidFromTheServer() throws Exception {
        server = StubServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        Bundle settings = new Bundle();
        settings.putString(HostEnv.TEST_HOST_KEY, server.baseUrl());
        // A key the server does not hold: it can't unwrap the request and answers a non-1000 code.
        settings.putString(CryptoUtils.SERVER_PUBLIC_KEY, Base64.encodeToString(
                CryptoUtils.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP));
        // This stores the settings Bundle itself, not a copy, and the key swap near the end of the
        // test relies on that.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = settings;

        final BlockingQueue<Boolean> logins = new LinkedBlockingQueue<>();
        // The observer is registered before init so that a result reported during startup still
        // reaches the queue. TrackerHelper never removes observers, so it stays registered for the
        // rest of the process.
        TrackerHelper.addObserver(new TrackerAccount() {
            public void onCreateAccountStart() {
            }

            public void onCreateAccountSuccess() {
            }

            public void onLoginStart() {
            }

            public void onLoginResult(boolean success) {
                logins.add(success);
            }
        });
        ExecutorService executor = Executors.newSingleThreadExecutor();
        GameCoreInitializer.init(new GameCoreInitializer.Builder(app, "demo-app-key")
                .setEnv("test").setExecutor(executor));
        // The account is read off the main thread, as the SDK does.
        Callable<AccountInfo> account = new Callable<AccountInfo>() {
            public AccountInfo call() {
                return AccountHelper.getAccountInfo(TrackerHelper.getTracker(TrackerAccount.class));
            }
        };

        // poll waits up to 10 seconds and returns null on timeout, which also fails this assert.
        assertEquals(Boolean.FALSE, logins.poll(10, TimeUnit.SECONDS));

        // Writing into the same Bundle makes the server's own key the one read from meta-data from
        // now on.
        settings.putString(CryptoUtils.SERVER_PUBLIC_KEY, server.publicKey());
        // The first read after the swap has no uid. Only a read made after a true login result
        // carries one.
        assertNull(executor.submit(account).get().uid);
        assertEquals(Boolean.TRUE, logins.poll(10, TimeUnit.SECONDS));
        // This runs on the same single-thread executor, so the two account reads never overlap.
        assertNotNull(executor.submit(account).get().uid);
    }
}
