/*
 * Exercises AdHelper's rewarded, interstitial and banner flows on a game activity. Every callback
 * is recorded as a string in events, and the whole sequence is compared at the end. Each test
 * loads and shows, then drains the main looper with idle so posted callbacks run in order.
 * Rewarded play time is advanced with idleFor, and closing is done by dismissing the latest
 * dialog. Shows asked for before a load completes start AdProcessActivity as a cover; the tests
 * build it from the started intent and expect it to finish once an ad shows.
 */
package com.transsion.gamepay.core.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.transsion.gamead.AdInitializer;
import com.transsion.gamepay.core.AdConfig;
import com.transsion.gamepay.core.PayTestSupport;
import com.transsion.gamepay.core.R;
import com.transsion.gamesdk.GameInitializer2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Ads as a game uses them: GameInitializer2.initAd, then AdHelper against the Google Mobile Ads
 * stand-in, on Wi-Fi. The ad initializer is a process singleton, so every test inits it the same
 * way (debuggable).
 */
@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {

    /**
     * Written by the display and listener callbacks and the inline rewarded callbacks; JUnit makes
     * a new instance per test method, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();
    private FragmentActivity activity;

    @Before
    public void setUp() {
        // Runnable::run makes AdInitializer's executor work, such as its NetStateSync.init
        // start-up, run on the calling thread instead of a pool.
        GameInitializer2.initAd(new AdInitializer.Builder(RuntimeEnvironment.getApplication(), "demo-app-key")
                .setDebuggable(true)
                .setExecutor(Runnable::run)
                .setRewardUnitId("ca-app-pub-1111111111111111/1111111111")
                .setInterstitialUnitId("ca-app-pub-1111111111111111/2222222222")
                .setBannerUnitId("ca-app-pub-1111111111111111/3333333333"));
        // The device is on Wi-Fi. The network state is a process singleton that listens to the
        // first test's connectivity service, so the first test's call sets it for all.
        PayTestSupport.connectWifi();
        // setup takes the activity through create, start and resume, so it can start activities
        // and host views.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void rewardedAdLoadsShowsRewardsAndCloses() {
        AdHelper.loadReward(activity, new GameRewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                events.add("loaded");
            }
        }, new GameRewardedAdCallback() {
            @Override
            public void onUserEarnedReward(GameRewardItem rewardItem) {
                events.add("reward " + rewardItem.getAmount() + " " + rewardItem.getType());
            }

            @Override
            public void onRewardedAdClosed() {
                events.add("closed");
            }
        });
        idle();
        AdHelper.showReward(activity, display());
        idle();
        // Advances the main looper clock by the rewarded play time so the reward is earned before
        // the dialog is dismissed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RewardedAd.PLAY_TIME_MS));
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        // earned comes from the display callback and reward from the rewarded callback; the final
        // loaded shows that the rewarded ad is loaded again after closing.
        assertEquals(Arrays.asList("loaded", "shown", "earned 1 Reward", "reward 1 Reward", "closed", "loaded"), events);
    }

    @Test
    public void interstitialAdLoadsShowsClosesAndReloads() {
        AdHelper.loadInterstitial(activity, listener());
        idle();
        AdHelper.showInterstitial(activity, display());
        idle();
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertEquals(Arrays.asList("loaded", "shown", "opened", "closed", "loaded"), events);
    }

    @Test
    public void bannerIsShownInTheGamesContainer() {
        FrameLayout container = new FrameLayout(activity);
        // The container carries R.id.banner_ad_container, and the banner is later found inside it
        // under R.id.banner_ad.
        container.setId(R.id.banner_ad_container);
        activity.setContentView(container);
        AdHelper.showBanner(activity, listener(), display());
        idle();
        View banner = container.findViewById(R.id.banner_ad);
        assertEquals(Arrays.asList("loaded", "shown"), events);
        // isShown checks that the banner's first child and all its ancestors are visible, not just
        // that it was added.
        assertTrue(((ViewGroup) banner).getChildAt(0).isShown());
    }

    @Test
    public void showBeforeLoadFailsOrWaitsBehindTheCover() {
        AdHelper.loadReward(activity);
        // Called right after loadReward, before idle lets the load finish, so showReward fails
        // with ERROR_NOT_SHOWN while showRewardWhenLoaded starts the cover activity and waits.
        AdHelper.showReward(activity, display());
        AdHelper.showRewardWhenLoaded(activity, display());
        Intent cover = shadowOf(activity).getNextStartedActivity();
        AdProcessActivity coverActivity = Robolectric.buildActivity(AdProcessActivity.class, cover).setup().get();
        idle();
        // No loaded entry appears because loadReward is called here without a load callback.
        assertEquals(Arrays.asList("failed " + AdErrorCodes.ERROR_NOT_SHOWN, "shown"), events);
        assertTrue(coverActivity.isFinishing());
    }

    @Test
    public void bannerShowIfReadyBeforeLayoutLoadsOnceAttached() {
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.banner_ad_container);
        activity.setContentView(container);
        // show is called right after build, before any idle; the idle below lets the banner load
        // and show in the attached container.
        new BannerAdManager.BannerAdBuilder(activity).setListener(listener()).build().show(display());
        idle();
        assertEquals(Arrays.asList("loaded", "shown"), events);
    }

    @Test
    public void showAfterAFailedRewardedShowReloads() {
        AdHelper.loadReward(activity);
        idle();
        // Makes the next rewarded show fail, so showReward reports ERROR_INVALID_REQUEST; the
        // waiting show that follows still ends in shown.
        RewardedAd.setNextShowFailing(true);
        AdHelper.showReward(activity, display());
        AdHelper.showRewardWhenLoaded(activity, display());
        Intent cover = shadowOf(activity).getNextStartedActivity();
        AdProcessActivity coverActivity = Robolectric.buildActivity(AdProcessActivity.class, cover).setup().get();
        idle();
        assertEquals(Arrays.asList("failed " + AdErrorCodes.ERROR_INVALID_REQUEST, "shown"), events);
        assertTrue(coverActivity.isFinishing());
    }

    @Test
    public void secondRewardedShowWhileLoadingAnswersTheFirst() {
        AdHelper.loadReward(activity);
        AdHelper.showRewardWhenLoaded(activity, display());
        AdHelper.showRewardWhenLoaded(activity, display());
        assertCoverUntilShown();
    }

    @Test
    public void secondInterstitialShowWhileLoadingAnswersTheFirst() {
        AdHelper.loadInterstitial(activity);
        AdHelper.showInterstitialWhenLoaded(activity, display());
        AdHelper.showInterstitialWhenLoaded(activity, display());
        assertCoverUntilShown();
    }

    /**
     * The first of two waiting shows fails at once, one cover stays up and goes when the second
     * is shown.
     */
    private void assertCoverUntilShown() {
        Intent cover = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity removes each intent it returns, so a second non-null result would
        // mean a second cover.
        assertNull(shadowOf(activity).getNextStartedActivity());
        AdProcessActivity coverActivity = Robolectric.buildActivity(AdProcessActivity.class, cover).setup().get();
        idle();
        assertEquals(Arrays.asList("failed " + AdErrorCodes.ERROR_NOT_SHOWN, "shown"), events);
        assertTrue(coverActivity.isFinishing());
    }

    @Test
    public void debuggableGameGetsTheTestUnitIds() {
        // The asserted IDs differ from the ones given in setUp, so with debuggable set AdConfig
        // does not return the configured unit IDs.
        assertEquals("ca-app-pub-3940256099942544/5224354917", AdConfig.getRewardUnitId());
        assertEquals("ca-app-pub-3940256099942544/1033173712", AdConfig.getInterstitialUnitId());
        assertEquals("ca-app-pub-3940256099942544/6300978111", AdConfig.getBannerUnitId());
    }

    /**
     * Runs every task queued on the main looper that is due now, without advancing the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A new callback on each call, all writing to the same events list.
     */
    private GameAdDisplayCallback display() {
        return new GameAdDisplayCallback() {
            @Override
            public void successful() {
                events.add("shown");
            }

            @Override
            public void failure(int errorCode) {
                events.add("failed " + errorCode);
            }

            @Override
            public void userEarnedReward(GameRewardItem item) {
                events.add("earned " + item.getAmount() + " " + item.getType());
            }
        };
    }

    private GameAdListener listener() {
        return new GameAdListener() {
            @Override
            public void onAdLoaded() {
                events.add("loaded");
            }

            @Override
            public void onAdOpened() {
                events.add("opened");
            }

            @Override
            public void onAdClosed() {
                events.add("closed");
            }
        };
    }
}
