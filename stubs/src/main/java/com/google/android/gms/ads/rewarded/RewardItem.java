// Stands in for Google Mobile Ads (com.google.android.gms:play-services-ads), which can't be had here.
package com.google.android.gms.ads.rewarded;

/**
 * What a rewarded ad grants. Every rewarded ad of this stand-in grants DEFAULT_REWARD.
 */
public interface RewardItem {

    RewardItem DEFAULT_REWARD = new RewardItem() {
        @Override
        public String getType() {
            return "Reward";
        }

        @Override
        public int getAmount() {
            return 1;
        }
    };

    String getType();

    int getAmount();
}
