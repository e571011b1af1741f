/*
 * Stand-in for the Google Mobile Ads SDK's MobileAds (old 19.x API): hands out the one rewarded
 * video ad, which loads through the stand-in network and shows the AdActivity placeholder.
 * Closing the placeholder counts as having watched the video.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {

    private static RewardedVideoAd sRewardedVideoAd;

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (sRewardedVideoAd == null) {
            sRewardedVideoAd = newRewardedVideoAd(context.getApplicationContext());
        }
        return sRewardedVideoAd;
    }

    private static RewardedVideoAd newRewardedVideoAd(final Context context) {
        return new RewardedVideoAd() {
            private RewardedVideoAdListener mListener;
            private boolean mIsLoaded;

            @Override
            public void loadAd(String adUnitId, AdRequest adRequest) {
                mIsLoaded = false;
                AdNetwork.load(adUnitId, new AdNetwork.LoadAnswer() {
                    @Override
                    public void onLoaded() {
                        mIsLoaded = true;
                        if (mListener != null) {
                            mListener.onRewardedVideoAdLoaded();
                        }
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        if (mListener != null) {
                            mListener.onRewardedVideoAdFailedToLoad(errorCode);
                        }
                    }
                });
            }

            @Override
            public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
                mListener = listener;
            }

            @Override
            public boolean isLoaded() {
                return mIsLoaded;
            }

            @Override
            public void show() {
                if (!mIsLoaded) {
                    return;
                }
                mIsLoaded = false;
                AdNetwork.show(context, new AdNetwork.ShowEvents() {
                    @Override
                    public void onOpened() {
                        if (mListener != null) {
                            mListener.onRewardedVideoAdOpened();
                            mListener.onRewardedVideoStarted();
                        }
                    }

                    @Override
                    public void onClosed() {
                        if (mListener != null) {
                            // The reward here is always type "reward" with amount 1, while in the
                            // SDK the type and amount come from the ad unit's settings.
                            mListener.onRewarded(new RewardItem() {
                                @Override
                                public String getType() {
                                    return "reward";
                                }

                                @Override
                                public int getAmount() {
                                    return 1;
                                }
                            });
                            mListener.onRewardedVideoAdClosed();
                        }
                    }
                });
            }

            // Nothing plays in the placeholder, so there is nothing to pause or resume.
            @Override
            public void resume(Context context) {
            }

            @Override
            public void pause(Context context) {
            }

            @Override
            public void destroy(Context context) {
                mListener = null;
            }
        };
    }
}
