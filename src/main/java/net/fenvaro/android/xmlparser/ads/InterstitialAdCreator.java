/*
 * Creates AdMob interstitial ads with the same high, common and low fallback as the banner code.
 * Each failed load builds a new InterstitialAd for the next lower unit id, and only a failure at
 * low quality reaches the caller. Each new instance is handed to the optional
 * OnInterstitialAdCallBack through getInterstitialAd before it loads, so the caller can keep the
 * current one and show it later. After a close, the same instance can be reloaded when isReload is
 * set.
 */
package net.fenvaro.android.xmlparser.ads;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import net.fenvaro.android.xmlparser.OnInterstitialAdCallBack;
import net.fenvaro.android.xmlparser.PromotionSDK;
import net.fenvaro.android.xmlparser.application.AbstractApplication;

class InterstitialAdCreator {

    /**
     * Automatic mode starts the ladder at high quality, the same as createHighInterstitialAd.
     */
    public static void createAutoQualityInterstitialAd(@NonNull Context context, String testDeviceId,
                                                       boolean isReload, OnInterstitialAdCallBack onInterstitialAdCallBack){
        createHighInterstitialAd(context, testDeviceId, isReload, onInterstitialAdCallBack);
    }

    public static void createHighInterstitialAd(@NonNull Context context, String testDeviceId,
                                                boolean isReload, OnInterstitialAdCallBack onInterstitialAdCallBack){
        getInterstitialAd(context, AdQuality.QUALITY_HIGH, testDeviceId, isReload, onInterstitialAdCallBack);
    }

    public static void createCommonInterstitialAd(@NonNull Context context, String testDeviceId,
                                                  boolean isReload, OnInterstitialAdCallBack onInterstitialAdCallBack){
        getInterstitialAd(context, AdQuality.QUALITY_COMMON, testDeviceId, isReload, onInterstitialAdCallBack);
    }

    public static void createLowInterstitialAd(@NonNull Context context, String testDeviceId,
                                               boolean isReload, OnInterstitialAdCallBack onInterstitialAdCallBack){
        getInterstitialAd(context, AdQuality.QUALITY_LOW, testDeviceId, isReload, onInterstitialAdCallBack);
    }

    /**
     * Nothing is returned, so the instance reaches the caller only through the callback; when the
     * callback is null the ad still loads, but no reference to it leaves this method.
     */
    private static void getInterstitialAd(@NonNull Context context, int quality, String testDeviceId,
                                          boolean isReload, OnInterstitialAdCallBack onInterstitialAdCallBack){
        InterstitialAd interstitialAd = new InterstitialAd(context);
        if (onInterstitialAdCallBack != null){
            // Called before the unit id is set and the load starts, so a caller reacting to
            // onAdLoaded already holds this instance; after a fallback this is called again with
            // the newer instance.
            onInterstitialAdCallBack.getInterstitialAd(interstitialAd);
        }
        if(quality == AdQuality.QUALITY_HIGH){
            interstitialAd.setAdUnitId(AbstractApplication.get(AdType.INTERSTITIAL_HIGH));
        } else if (quality == AdQuality.QUALITY_COMMON){
            interstitialAd.setAdUnitId(AbstractApplication.get(AdType.INTERSTITIAL_COMMON));
        } else {
            interstitialAd.setAdUnitId(AbstractApplication.get(AdType.INTERSTITIAL_LOW));
        }
        loadAds(context, interstitialAd, testDeviceId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                if (quality == AdQuality.QUALITY_HIGH){
                    Log.i("PromotionGmsAds", "load high interstitialAd successful");
                } else if (quality == AdQuality.QUALITY_COMMON){
                    Log.i("PromotionGmsAds", "load common interstitialAd successful");
                } else {
                    Log.i("PromotionGmsAds", "load low interstitialAd successful");
                }

                if (onInterstitialAdCallBack != null){
                    onInterstitialAdCallBack.onAdLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Low is the last step, so only here does onAdFailedToLoad reach the caller. High
                // and common failures log and recurse one level down with a new InterstitialAd, so
                // starting from high at most three units are tried.
                if (quality == AdQuality.QUALITY_LOW){
                    Log.i("PromotionGmsAds", "load low interstitialAd failed");
                    if (onInterstitialAdCallBack != null){
                        onInterstitialAdCallBack.onAdFailedToLoad();
                    }
                } else if (quality == AdQuality.QUALITY_HIGH){
                    Log.i("PromotionGmsAds", "load high interstitialAd failed");
                    getInterstitialAd(context, AdQuality.QUALITY_COMMON, testDeviceId, isReload, onInterstitialAdCallBack);
                } else {
                    Log.i("PromotionGmsAds", "load common interstitialAd failed");
                    getInterstitialAd(context, AdQuality.QUALITY_LOW, testDeviceId, isReload, onInterstitialAdCallBack);
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (onInterstitialAdCallBack != null){
                    onInterstitialAdCallBack.onAdClosed();
                }
                // Reloads the same instance after it is closed so it is ready for the next show,
                // unless isReload is false or PromotionSDK reports that the exit ad was shown. The
                // reload reuses this quality's unit and does not restart the ladder from high.
                if( isReload && !PromotionSDK.isExitAdShowed()) {
                    loadAds(context, interstitialAd, testDeviceId);
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                if (onInterstitialAdCallBack != null){
                    onInterstitialAdCallBack.onAdLeftApplication();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (onInterstitialAdCallBack != null){
                    onInterstitialAdCallBack.onAdOpened();
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (onInterstitialAdCallBack != null){
                    onInterstitialAdCallBack.onAdClicked();
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                if (onInterstitialAdCallBack != null){
                    onInterstitialAdCallBack.onAdImpression();
                }
            }
        });
    }
    
    private static void loadAds(@NonNull Context context, InterstitialAd interstitialAd, String testDeviceId){
        // Skipped when ads are removed, so no load events follow.
        if(!PromotionSDK.isRemoveAds(context)){
            try {
                // An empty testDeviceId requests a normal ad; a non-empty one marks that device as
                // a test device.
                if(testDeviceId != null && testDeviceId.isEmpty()){
                    if(interstitialAd != null){
                        interstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                } else {
                    if(interstitialAd != null){
                        interstitialAd.loadAd(new AdRequest.Builder().addTestDevice(testDeviceId).build());
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
