/*
 * Creates AdMob banner AdViews and walks down a quality ladder. A banner is first requested with
 * the high-quality unit id; if loading fails, the listener builds a new banner for the common
 * unit, then for the low unit, and only the low failure is reported to the caller. Unit ids come
 * from AbstractApplication.get keyed by AdType. A loaded banner is put into the given ViewGroup,
 * replacing its children, and listener events are forwarded to an optional OnBannerAdsCallBack. No
 * load is started when PromotionSDK reports ads removed.
 */
package net.fenvaro.android.xmlparser.ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;

import net.fenvaro.android.xmlparser.OnBannerAdsCallBack;
import net.fenvaro.android.xmlparser.PromotionSDK;
import net.fenvaro.android.xmlparser.application.AbstractApplication;

public class BannerAdCreator {

    /**
     * Same as createHighBanner: the automatic mode just starts the ladder at high quality.
     */
    public static AdView createAutoQualityBanner(@NonNull Context context, ViewGroup viewGroup,
                                                 String testDeviceId, boolean isAdaptiveBanner,
                                                 OnBannerAdsCallBack onBannerAdsCallBack) {
        return createHighBanner(context, viewGroup, testDeviceId, isAdaptiveBanner, onBannerAdsCallBack);
    }

    public static AdView createHighBanner(@NonNull Context context, ViewGroup viewGroup,
                                                 String testDeviceId, boolean isAdaptiveBanner,
                                                 OnBannerAdsCallBack onBannerAdsCallBack) {
        // Passes isLoadedAdd as true, so loadBanner does not add the view at once and the banner
        // enters the container only in onAdLoaded. The returned AdView is the high one; if a
        // fallback later succeeds, the container shows a different AdView than the one returned.
        return createBannerAd(context, viewGroup, AdQuality.QUALITY_HIGH, testDeviceId, true, isAdaptiveBanner, onBannerAdsCallBack);
    }

    public static AdView createCommonBannerAd(@NonNull Context context, ViewGroup parent,
                                                 String testDeviceId,boolean isAdaptiveBanner,
                                                 OnBannerAdsCallBack onBannerAdsCallBack){
        return createBannerAd(context, parent, AdQuality.QUALITY_COMMON, testDeviceId, true, isAdaptiveBanner, onBannerAdsCallBack);
    }

    public static AdView createLowBannerAd(@NonNull Context context, ViewGroup parent,
                                              String testDeviceId,boolean isAdaptiveBanner,
                                              OnBannerAdsCallBack onBannerAdsCallBack){
        return createBannerAd( context, parent, AdQuality.QUALITY_LOW, testDeviceId, true, isAdaptiveBanner, onBannerAdsCallBack);
    }

    /**
     * Builds one AdView for the given quality, starts its load and attaches a listener that either
     * shows it or steps down to the next quality. Each fallback creates a fresh AdView and
     * listener through a recursive call from the failure callback, so at most three banners are
     * requested per ladder.
     */
    private static AdView createBannerAd( @NonNull Context context, ViewGroup viewGroup,
                                          int quality, String testDeviceId,
                                          boolean isLoadedAdd, boolean isAdaptiveBanner,
                                          OnBannerAdsCallBack onBannerAdsCallBack){

        AdView bannerAdView = new AdView(context);
        // The adaptive size fits the screen width through getAdSize; otherwise the fixed smart
        // banner size is used.
        bannerAdView.setAdSize(isAdaptiveBanner ? getAdSize(context) : AdSize.SMART_BANNER);
        if(quality == AdQuality.QUALITY_HIGH){
            bannerAdView.setAdUnitId(AbstractApplication.get(AdType.BANNER_HIGH));
        } else if (quality == AdQuality.QUALITY_COMMON){
            bannerAdView.setAdUnitId(AbstractApplication.get(AdType.BANNER_COMMON));
        } else {
            bannerAdView.setAdUnitId(AbstractApplication.get(AdType.BANNER_LOW));
        }

        loadBanner(context, viewGroup, bannerAdView, testDeviceId, isLoadedAdd);

        // Held weakly so the pending listener does not keep the container reachable; if it has
        // been collected, the loaded banner is not shown and no fallback is started.
        WeakReference<ViewGroup> viewGroupReference = new WeakReference<>(viewGroup);
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (onBannerAdsCallBack != null){
                    onBannerAdsCallBack.onAdClosed();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (quality == AdQuality.QUALITY_HIGH){
                    Log.i("PromotionGmsAds", "load high banner successful");
                } else if (quality == AdQuality.QUALITY_COMMON){
                    Log.i("PromotionGmsAds", "load common banner successful");
                } else {
                    Log.i("PromotionGmsAds", "load low banner successful");
                }

                if (onBannerAdsCallBack != null){
                    onBannerAdsCallBack.onAdLoaded();
                }
                ViewGroup container = viewGroupReference.get();
                if (container != null){
                    // Clears the container first, so any existing child views, such as a banner
                    // from an earlier load, are replaced instead of stacked.
                    container.removeAllViews();
                    container.addView(bannerAdView);
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Low is the last step, so only here is failure reported; high and common failures
                // stay hidden from the caller and are retried one level lower.
                if (quality == AdQuality.QUALITY_LOW){
                    Log.i("PromotionGmsAds", "load low banner failed");
                    if (onBannerAdsCallBack != null){
                        onBannerAdsCallBack.onAdFailedToLoad();
                    }
                } else if (quality == AdQuality.QUALITY_HIGH){
                    Log.i("PromotionGmsAds", "load high banner failed");
                    ViewGroup container = viewGroupReference.get();
                    if (container != null){
                        createBannerAd(context, container, AdQuality.QUALITY_COMMON, testDeviceId,
                                isLoadedAdd, isAdaptiveBanner, onBannerAdsCallBack);
                    }
                } else {
                    Log.i("PromotionGmsAds", "load common banner failed");
                    ViewGroup container = viewGroupReference.get();
                    if (container != null){
                        createBannerAd(context, container, AdQuality.QUALITY_LOW, testDeviceId,
                                isLoadedAdd, isAdaptiveBanner, onBannerAdsCallBack);
                    }
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                if (onBannerAdsCallBack != null){
                    onBannerAdsCallBack.onAdLeftApplication();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (onBannerAdsCallBack != null){
                    onBannerAdsCallBack.onAdOpened();
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (onBannerAdsCallBack != null){
                    onBannerAdsCallBack.onAdClicked();
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                if (onBannerAdsCallBack != null){
                    onBannerAdsCallBack.onAdImpression();
                }
            }
        });

        return bannerAdView;
    }

    private static void loadBanner(@NonNull Context context, ViewGroup viewGroup, AdView bannerAdView,
                                   String testDeviceId, boolean isLoadedAdd){
        // When ads are removed nothing is added or loaded, so no load event follows and the
        // container is left as it was.
        if(!PromotionSDK.isRemoveAds(context)){
            if(!isLoadedAdd){
                viewGroup.addView(bannerAdView);
            }
            // testDeviceId must be non-null here. An empty string requests a normal ad, and any
            // other value marks that device as a test device.
            if(!testDeviceId.isEmpty()){
                bannerAdView.loadAd(new AdRequest.Builder().addTestDevice(testDeviceId).build());
            } else {
                bannerAdView.loadAd(new AdRequest.Builder().build());
            }
        }
    }

    public static AdSize getAdSize(@NonNull Context context) {

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        float widthPixels = displayMetrics.widthPixels;

        float density = displayMetrics.density;

        // Converts the screen width from pixels to dp, truncating; for example, 1080 px at density
        // 2.625 gives 411 dp.
        int adWidth = (int) (widthPixels/density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }
}
