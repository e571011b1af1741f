/*
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd (old 19.x API): loads through the
 * stand-in network and shows the AdActivity placeholder, which counts as an impression once open.
 * Once shown it is no longer loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private final Context mContext;
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mIsLoaded;

    public InterstitialAd(Context context) {
        mContext = context;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        mIsLoaded = false;
        AdNetwork.load(mAdUnitId, new AdNetwork.LoadAnswer() {
            @Override
            public void onLoaded() {
                mIsLoaded = true;
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }

            @Override
            public void onFailed(int errorCode) {
                if (mAdListener != null) {
                    mAdListener.onAdFailedToLoad(errorCode);
                }
            }
        });
    }

    public boolean isLoaded() {
        return mIsLoaded;
    }

    /**
     * Does nothing unless loaded, like the SDK.
     */
    public void show() {
        if (!mIsLoaded) {
            return;
        }
        mIsLoaded = false;
        AdNetwork.show(mContext, new AdNetwork.ShowEvents() {
            @Override
            public void onOpened() {
                if (mAdListener != null) {
                    mAdListener.onAdOpened();
                    mAdListener.onAdImpression();
                }
            }

            @Override
            public void onClosed() {
                if (mAdListener != null) {
                    mAdListener.onAdClosed();
                }
            }
        });
    }
}
