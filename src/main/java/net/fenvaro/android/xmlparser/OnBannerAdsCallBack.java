package net.fenvaro.android.xmlparser;

/**
 * Banner events forwarded by BannerAdCreator. onAdFailedToLoad comes only when the lowest tier
 * failed too.
 */
public interface OnBannerAdsCallBack {
    void onAdClosed();

    void onAdLoaded();

    void onAdFailedToLoad();

    void onAdLeftApplication();

    void onAdOpened();

    void onAdClicked();

    void onAdImpression();
}
