/*
 * One Robolectric test of the rules of PayProgressActivity, each step using a pay whose billing
 * never answers. It checks that a second pay reaching the open screen as a new intent fails as too
 * frequent, and that back presses give up only after 60 s. It also checks that destroying the
 * screen fails the pay, and that a configuration change keeps the same screen instance so the pay
 * ends through its order check. The cached order is cleared between steps so that an earlier pay's
 * order cannot interfere.
 */
package com.transsion.gamepay.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import androidx.fragment.app.FragmentActivity;

import com.transsion.gamepay.core.proguard.OrderCacheManager;
import com.transsion.pay.paysdk.manager.PaySDKManager;
import com.transsion.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PayScreenRulesTest {

    @Test
    public void secondPayDestroyedScreenConfigurationChangeAndDoubleBackAfterAMinute() throws Exception {
        StubServer server = PayTestSupport.startServer();
        FragmentActivity game = PayTestSupport.initPayWithProducts("40445");

        // The billing answers neither pay, so each stays pending on its screen.
        PaySDKManager.setNextPaymentUnanswered(true);
        PayTestSupport.Result pending = new PayTestSupport.Result();
        ActivityController<PayProgressActivity> controller = PayTestSupport.pay(game, "gems_100", pending);
        PayProgressActivity screen = controller.get();

        // singleTop: a pay started while the pay screen is open reaches it as a new intent.
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, app.getPackageManager()
                .getActivityInfo(new ComponentName(app, PayProgressActivity.class), 0).launchMode);
        PayTestSupport.Result second = new PayTestSupport.Result();
        // Moving the clock past the 500 ms throttle means the refusal comes from the pending pay
        // and not from the throttle.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        PayHelper.pay(game, new PayParams.Builder("gems_100"), second);
        // The system would deliver the started intent to the open singleTop screen through
        // onNewIntent, and newIntent does that here.
        controller.newIntent(shadowOf(game).getNextStartedActivity());
        assertEquals(ErrorCodes.ERROR_PAY_FREQUENTLY, second.await().code);

        // Back is ignored while the pay is pending; a double back gives up only after 60 s.
        screen.onBackPressed();
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        // success is still null, so no result has reached the callback yet.
        assertNull(pending.success);
        // Moving 61 s puts the next double back past the 60 s limit.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        screen.onBackPressed();
        screen.onBackPressed();
        assertEquals(ErrorCodes.ERROR_PAY_NOT_RESPONSE, pending.await().code);

        // Without the first pay's cached order, whose re-check would race the screen's end.
        OrderCacheManager.clearCache();
        PaySDKManager.setNextPaymentUnanswered(true);
        PayTestSupport.Result destroyed = new PayTestSupport.Result();
        // pause, stop and destroy run straight after setup, so the screen is torn down while
        // billing is still pending.
        PayTestSupport.pay(game, "gems_100", destroyed).pause().stop().destroy();
        assertEquals(ErrorCodes.ERROR_ACTIVITY_DESTROY, destroyed.await().code);

        // A configuration change (night mode here) while billing is pending does not recreate the
        // screen, so the pay goes on until its check of the order (unpaid here) ends it; a
        // recreated screen would end it with ERROR_ACTIVITY_DESTROY. Without the order of the
        // destroyed pay, cached if its billing began before the screen closed.
        OrderCacheManager.clearCache();
        PaySDKManager.setNextPaymentUnanswered(true);
        PayTestSupport.Result changed = new PayTestSupport.Result();
        ActivityController<PayProgressActivity> changing = PayTestSupport.pay(game, "gems_100", changed);
        // Waits until billing has cached the order, so the change below happens while billing is
        // pending; the boolean that await returns is not checked.
        PayTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return OrderCacheManager.getCachedOrder() != null;
            }
        });
        PayProgressActivity before = changing.get();
        Configuration night = new Configuration(before.getResources().getConfiguration());
        night.uiMode = Configuration.UI_MODE_TYPE_NORMAL | Configuration.UI_MODE_NIGHT_YES;
        changing.configurationChange(night);
        // Moves the clock on so that time-based steps of the pay can come due, and await then runs
        // the looper until a result arrives.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
        assertEquals(ErrorCodes.ERROR_PAY_FAILURE, changed.await().code);
        assertEquals("gems_100", changed.orderInfo.productId);
        // assertSame shows the controller still holds the first instance, so no new activity was
        // made.
        assertSame(before, changing.get());
        assertTrue(before.isFinishing());
        server.stop();
    }
}
