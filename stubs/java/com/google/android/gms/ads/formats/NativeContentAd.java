/*
 * Stand-in for the Google Mobile Ads SDK's NativeContentAd (old 19.x API): the texts of a loaded
 * native content ad; AdLoader makes them.
 */
package com.google.android.gms.ads.formats;

public abstract class NativeContentAd {

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd nativeContentAd);
    }

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract CharSequence getAdvertiser();
}
