package net.fenvaro.android.xmlparser;

/**
 * Native ad events from NativeAdCreator. onAdFailedToLoad comes only when the lowest tier failed
 * too.
 */
public interface OnNativeAdsCallBack {
    void onAdLoaded();

    void onAdFailedToLoad();
}
