/*
 * Stand-in for the Google Mobile Ads SDK's RewardedVideoAdListener (old 19.x API): the events the
 * stand-in's rewarded video reports.
 */
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewarded(RewardItem rewardItem);

    void onRewardedVideoAdClosed();
}
