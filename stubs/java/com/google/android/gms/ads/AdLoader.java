/*
 * Stand-in for the Google Mobile Ads SDK's AdLoader (old 19.x API): loads a native content ad
 * through the stand-in network. The ad's texts name the unit id it was filled for.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeContentAd;

/**
 * Unlike the SDK, whose native content ads carry what the ad server returns for the unit, this
 * stub always builds the same fixed texts.
 */
public class AdLoader {

    private final String mAdUnitId;
    private final NativeContentAd.OnContentAdLoadedListener mContentAdListener;
    private final AdListener mAdListener;

    private AdLoader(Builder builder) {
        mAdUnitId = builder.mAdUnitId;
        mContentAdListener = builder.mContentAdListener;
        mAdListener = builder.mAdListener;
    }

    public void loadAd(final AdRequest adRequest) {
        AdNetwork.load(mAdUnitId, new AdNetwork.LoadAnswer() {
            @Override
            public void onLoaded() {
                mContentAdListener.onContentAdLoaded(new NativeContentAd() {
                    @Override
                    public CharSequence getHeadline() {
                        return adRequest.isTest() ? "Test ad" : "Ad";
                    }

                    @Override
                    public CharSequence getBody() {
                        return "Native content ad for unit " + mAdUnitId;
                    }

                    @Override
                    public CharSequence getCallToAction() {
                        return "Open";
                    }

                    @Override
                    public CharSequence getAdvertiser() {
                        return "Ads stand-in";
                    }
                });
            }

            @Override
            public void onFailed(int errorCode) {
                if (mAdListener != null) {
                    mAdListener.onAdFailedToLoad(errorCode);
                }
            }
        });
    }

    public static class Builder {
        private final String mAdUnitId;
        private NativeContentAd.OnContentAdLoadedListener mContentAdListener;
        private AdListener mAdListener;

        /**
         * The context is ignored in this stub, while the SDK builder uses it to create the loader.
         */
        public Builder(Context context, String adUnitId) {
            mAdUnitId = adUnitId;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            mContentAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            mAdListener = adListener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
