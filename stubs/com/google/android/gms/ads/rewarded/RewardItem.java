/*
 * Stand-in for Google Mobile Ads (play-services-ads), written for this project: the reward a
 * rewarded ad grants (the stand-in grants 1 "reward").
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();

    String getType();
}
