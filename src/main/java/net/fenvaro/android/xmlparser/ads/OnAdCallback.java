package net.fenvaro.android.xmlparser.ads;

/**
 * One-shot callback for AdHelper.showInterstitialAd: called once the shown ad is closed.
 */
public interface OnAdCallback {
    void onInterstitialAdClosed();
}
