/*
 * Checks the argument rules of PayInitializer.init and that init takes effect once per process.
 * The failing cases assert that the static instance stays null, which holds only if they run
 * before the test that inits for real. NAME_ASCENDING runs them in the order emptyAppKey,
 * handlerNot, secondInit.
 */
package com.transsion.gamepay.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Handler;
import android.os.HandlerThread;

import com.transsion.gamecore.GameCoreInitializer;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The init rules first: the last test leaves pay initialised for the process.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class PayInitRulesTest {

    @Test
    public void emptyAppKeyIsRejected() {
        try {
            PayInitializer.init(RuntimeEnvironment.getApplication(), "");
            throw new AssertionError("init accepted an empty appKey");
        } catch (IllegalArgumentException expected) {
            assertNull(PayInitializer.instance);
        }
    }

    @Test
    public void handlerNotOnTheMainLooperIsRejected() {
        // A started HandlerThread gives a looper that is not the main one, and the thread is quit
        // in finally whatever init does.
        HandlerThread thread = new HandlerThread("not-main");
        thread.start();
        try {
            PayInitializer.init(new PayInitializer.Builder(RuntimeEnvironment.getApplication(), "demo-app-key")
                    .setMainThreadHandler(new Handler(thread.getLooper())));
            throw new AssertionError("init accepted a handler off the main looper");
        } catch (IllegalStateException expected) {
            assertNull(PayInitializer.instance);
        } finally {
            thread.quit();
        }
    }

    @Test
    public void secondInitIsIgnored() {
        PayInitializer.init(RuntimeEnvironment.getApplication(), "demo-app-key");
        PayInitializer first = PayInitializer.getInstance();
        // The second call returns without replacing the instance or the app key that
        // GameCoreInitializer already holds.
        PayInitializer.init(RuntimeEnvironment.getApplication(), "other-app-key");
        assertEquals(first, PayInitializer.getInstance());
        assertEquals("demo-app-key", GameCoreInitializer.get().appKey);
    }
}
