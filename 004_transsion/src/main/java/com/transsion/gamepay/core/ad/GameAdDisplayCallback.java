/*
 * Callback with empty default methods that reports one show request's outcome: success, a failure
 * code, or an earned reward.
 */
package com.transsion.gamepay.core.ad;

import androidx.annotation.NonNull;

public class GameAdDisplayCallback implements AdErrorCodes {

    public void successful() {
        // empty
    }

    public void failure(int errorCode) {
        // empty
    }

    public void userEarnedReward(@NonNull GameRewardItem item) {
        // empty
    }
}
