/*
 * Listener for a rewarded ad's display. Only the reward method must be overridden; the open, close
 * and show-failure hooks do nothing by default.
 */
package com.transsion.gamepay.core.ad;

import androidx.annotation.NonNull;

public abstract class GameRewardedAdCallback implements AdErrorCodes {

    public void onRewardedAdOpened() {
        // empty
    }

    public void onRewardedAdClosed() {
        // empty
    }

    public abstract void onUserEarnedReward(@NonNull GameRewardItem rewardItem);

    public void onRewardedAdFailedToShow(int errorCode) {
        // empty
    }
}
