/*
 * Type and amount of a reward; DEFAULT_REWARD forwards both values to the Mobile Ads SDK's
 * RewardItem.DEFAULT_REWARD on each call.
 */
package com.transsion.gamepay.core.ad;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface GameRewardItem {

    GameRewardItem DEFAULT_REWARD = new GameRewardItem() {
        @Override
        public String getType() {
            return RewardItem.DEFAULT_REWARD.getType();
        }

        @Override
        public int getAmount() {
            return RewardItem.DEFAULT_REWARD.getAmount();
        }
    };

    String getType();

    int getAmount();
}
