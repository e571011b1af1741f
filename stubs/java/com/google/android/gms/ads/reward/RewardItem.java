/*
 * Stand-in for the Google Mobile Ads SDK's RewardItem (old 19.x API): what a watched video earns.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {

    String getType();

    int getAmount();
}
