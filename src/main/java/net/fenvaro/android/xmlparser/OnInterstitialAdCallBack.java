package net.fenvaro.android.xmlparser;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Interstitial events forwarded by InterstitialAdCreator. Only getInterstitialAd must be
 * implemented; the events are empty so a caller overrides just those it needs.
 */
public abstract class OnInterstitialAdCallBack {

    /**
     * Hands over each InterstitialAd the creator makes, the fallback ones included.
     */
    public abstract void getInterstitialAd(InterstitialAd interstitialAd);

    public void onAdLoaded() {
    }

    /**
     * Comes only when the lowest tier failed too.
     */
    public void onAdFailedToLoad() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
