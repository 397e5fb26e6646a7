/*
 * Runs one scripted session of the example game from start to end and prints each step. The steps
 * go in a fixed order: log in, list the products, make a purchase, leave a second purchase
 * unfinished, then make a third purchase that re-checks it, then run the two launcher payments and
 * the ads. Each step passes a callback that sets an AtomicBoolean, and waitFor then runs the main
 * looper until that flag or condition holds. The unfinished-order step has to come before the
 * season_pass purchase, because that purchase depends on the order left behind.
 */
package com.transsion.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.rewarded.RewardedAd;

import com.transsion.gamecore.account.AccountHelper;
import com.transsion.gamepay.coda.CodaPayLauncherProvider;
import com.transsion.gamepay.core.PayProgressActivity;
import com.transsion.gamepay.unipin.UnipinPayLauncherProvider;
import com.transsion.pay.paysdk.manager.PaySDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs the example game under Robolectric against the stand-in server, which must already be
 * running on 127.0.0.1:8866 (see README.md), and prints what happens. Not a test: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {
    /**
     * Wall-clock limit for each single waitFor call, not for the whole run; going past it throws
     * AssertionError.
     */
    private static final long TIMEOUT_MS = 30000;

    @Test
    public void run() throws Exception {
        // Granted before the activity is built, so any code that runs during setup already has the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // setup() takes the activity through create, start and resume before the script continues.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();

        // Each poll below asks for the account info on this worker thread and blocks on get() for
        // the answer; a null uid means login has not finished, so waitFor runs the looper and
        // polls again.
        final ExecutorService worker = Executors.newSingleThreadExecutor();
        // A one-element array, because the anonymous Callable can only capture effectively final
        // locals but still has to write the result out.
        final String[] uid = new String[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                uid[0] = worker.submit(new Callable<String>() {
                    public String call() {
                        return AccountHelper.getAccountInfo().uid;
                    }
                }).get();
                return uid[0] != null;
            }
        });
        System.out.println("Logged in, uid from the server: " + uid[0]);

        final AtomicBoolean listed = new AtomicBoolean();
        PayDemo.showProducts(new Runnable() {
            public void run() {
                listed.set(true);
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return listed.get();
            }
        });

        // A purchase: the billing stand-in answers unpaid unless a test sets it paid.
        final AtomicBoolean bought = new AtomicBoolean();
        buy(game, "gems_100", bought);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return bought.get();
            }
        });

        // A purchase the user leaves before billing answers: its order stays unfinished.
        PaySDKManager.setNextPaymentUnanswered(true);
        final AtomicBoolean left = new AtomicBoolean();
        ActivityController<PayProgressActivity> screen = buy(game, "gems_100", left);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the order is recorded as unfinished, so the screen is torn down only
                // after the order exists.
                return PayDemo.unfinishedOrderId() != null;
            }
        });
        // Pausing, stopping and destroying the pay screen acts as the user leaving it; the buy
        // callback then sets left.
        screen.pause().stop().destroy();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return left.get();
            }
        });

        // The next purchase re-checks it and offers the supplement.
        final AtomicBoolean rechecked = new AtomicBoolean();
        final AtomicBoolean supplemented = new AtomicBoolean();
        buy(game, "season_pass", rechecked);
        // waitForDialog(null) accepts any dialog that is showing, so the supplement dialog must be
        // the newest one when this runs.
        PayDemo.answerSupplementDialog(waitForDialog(null), new Runnable() {
            public void run() {
                supplemented.set(true);
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rechecked.get() && supplemented.get();
            }
        });

        // The two launcher demos run one after the other on the same activity and write their
        // output to System.out.
        new LauncherPayDemo(System.out, "coda", new CodaPayLauncherProvider()).run(game);
        new LauncherPayDemo(System.out, "unipin", new UnipinPayLauncherProvider()).run(game);

        // init has to come before run, because run depends on the app key given here.
        AdsDemo.init(game, GameActivity.APP_KEY);
        AdsDemo.run(game);
        // The user watches the rewarded ad, then closes it and the interstitial that follows.
        final Dialog rewarded = waitForDialog(null);
        // Moves the main looper's clock forward by the ad's play time, so the playback ends
        // without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RewardedAd.PLAY_TIME_MS));
        rewarded.dismiss();
        // Passing the rewarded dialog makes the wait skip it even if it is still the latest
        // dialog, so the dialog returned is the interstitial that follows.
        waitForDialog(rewarded).dismiss();
        final ViewGroup banner = game.findViewById(R.id.banner_ad_container);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The banner counts as loaded once its container has at least one child view.
                return banner.getChildCount() > 0;
            }
        });
    }

    /** Waits for a showing dialog other than the given one. */
    static Dialog waitForDialog(final Dialog previous) throws Exception {
        // Requires a dialog that is showing and is not previous; a dialog that was dismissed, or
        // the same one again, keeps the wait going.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog != previous && dialog.isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** The game buys a product and the user sees the pay screen that the SDK starts. */
    static ActivityController<PayProgressActivity> buy(GameActivity game, String productId, final AtomicBoolean done) {
        // Past PayHelper's 500 ms throttle.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // done is set only when the SDK invokes the callback, which can be well after this method
        // returns.
        PayDemo.buy(game, productId, new Runnable() {
            public void run() {
                done.set(true);
            }
        });
        // Takes the intent the game started and builds PayProgressActivity from it, then sets it
        // up; the controller is returned so a caller can destroy the screen later.
        return Robolectric.buildActivity(PayProgressActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    /** Lets the main looper run until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline uses System.currentTimeMillis, so idleFor and advanceBy on the shadow clock
        // do not use up the timeout.
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        // The condition is checked before any idling, so a condition that already holds returns at
        // once.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle() runs the main-looper tasks that are due now; the 50 ms sleep gives background
            // threads time to post their results.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
