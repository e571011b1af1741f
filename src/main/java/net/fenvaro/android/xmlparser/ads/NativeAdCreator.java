/*
 * Creates a native content ad view inside a caller's layout and fills it from an AdLoader request.
 * createNativeContentAds inflates the view and registers its four text views as headline, body,
 * call-to-action and advertiser assets. It optionally styles them through applyParam and style,
 * adds the hidden view to the layout and starts loadNativeAd. loadNativeAd picks an ad unit id by
 * quality tier; on failure it calls itself one tier lower with the same view and callback, so one
 * chain of requests shares one view. The view is returned at once, before any ad has arrived.
 */
package net.fenvaro.android.xmlparser.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import net.fenvaro.android.xmlparser.OnNativeAdsCallBack;
import net.fenvaro.android.xmlparser.application.AbstractApplication;
import net.fenvaro.promotionsdk.R;

class NativeAdCreator {

    /**
     * Same as the full overload with a null adsParam, so the layout's own styling is kept.
     */
    public static NativeContentAdView createNativeContentAds(Activity activity, ViewGroup adsLayout, int adsCount,
                                                             int quality, String testDeviceId,
                                                             OnNativeAdsCallBack onNativeAdsCallBack) {
        return createNativeContentAds(activity, adsLayout, adsCount, quality, testDeviceId, null, onNativeAdsCallBack);
    }

    /**
     * Builds the ad view in adsLayout, styled by adsParam where given, and loads an ad into it.
     * The view stays hidden until an ad arrives. One view shows one ad, so adsCount is not used.
     */
    public static NativeContentAdView createNativeContentAds(Activity activity, ViewGroup adsLayout, int adsCount,
                                                             int quality, String testDeviceId, AdsParam adsParam,
                                                             OnNativeAdsCallBack onNativeAdsCallBack) {
        // Inflated against adsLayout so its layout params fit that parent, but not attached yet
        // (false); it is added once, at the addView below, after styling.
        NativeContentAdView adView = (NativeContentAdView) LayoutInflater.from(activity)
                .inflate(R.layout.layout_native_content_ad, adsLayout, false);
        // These registrations must come before applyParam and the load listener, which read the
        // views back through the getters and cast them to TextView.
        adView.setHeadlineView(adView.findViewById(R.id.promotion_native_title));
        adView.setBodyView(adView.findViewById(R.id.promotion_native_content));
        adView.setCallToActionView(adView.findViewById(R.id.promotion_native_action));
        adView.setAdvertiserView(adView.findViewById(R.id.promotion_native_seller));
        if (adsParam != null) {
            applyParam(activity, adView, adsParam);
        }
        // Only onContentAdLoaded makes the view visible, so it stays GONE if every tier fails.
        adView.setVisibility(View.GONE);
        adsLayout.addView(adView);
        loadNativeAd(activity, adView, quality, testDeviceId, onNativeAdsCallBack);
        return adView;
    }

    /**
     * Only non-zero values are applied; text sizes are in sp, the content height in dp.
     */
    private static void applyParam(Context context, NativeContentAdView adView, AdsParam adsParam) {
        style((TextView) adView.getHeadlineView(), adsParam.getTitleTextColor(), adsParam.getTitleTextSize());
        style((TextView) adView.getBodyView(), adsParam.getContentTextColor(), adsParam.getContentTextSzie());
        style((TextView) adView.getCallToActionView(), adsParam.getActionTextColor(), adsParam.getActionTextSize());
        style((TextView) adView.getAdvertiserView(), adsParam.getSellerTextColor(), adsParam.getSellerTextSize());
        if (adsParam.getActionTextBackground() != null) {
            adView.getCallToActionView().setBackground(adsParam.getActionTextBackground());
        }
        if (adsParam.getAdsBackground() != null) {
            adView.setBackground(adsParam.getAdsBackground());
        }
        // This height change happens before addView, so the first layout already uses it. Example:
        // contentHeight 100 at density 2.0 (xhdpi) gives 200 px.
        if (adsParam.getContentHeight() != 0) {
            View bodyView = adView.getBodyView();
            bodyView.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    adsParam.getContentHeight(), context.getResources().getDisplayMetrics());
        }
    }

    /**
     * Zero means unset for both values, so a fully transparent color (0) is never applied. A size
     * of 14 becomes 14 sp, so it follows the user's font scaling.
     */
    private static void style(TextView textView, int color, int size) {
        if (color != 0) {
            textView.setTextColor(color);
        }
        if (size != 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    /**
     * Quality 2 is high, 1 is common and 0 is low, each with its own key; a failure retries one
     * tier lower. Only a failure at 0 reaches the callback's onAdFailedToLoad.
     */
    private static void loadNativeAd(final Context context, final NativeContentAdView adView, final int quality,
                                     final String testDeviceId, final OnNativeAdsCallBack onNativeAdsCallBack) {
        // Any quality other than high or common takes the low key, including out-of-range values;
        // the id is whatever AbstractApplication.get returns for that key.
        String adUnitId;
        if (quality == AdQuality.QUALITY_HIGH) {
            adUnitId = AbstractApplication.get(AdType.NATIVE_HIGH);
        } else if (quality == AdQuality.QUALITY_COMMON) {
            adUnitId = AbstractApplication.get(AdType.NATIVE_COMMON);
        } else {
            adUnitId = AbstractApplication.get(AdType.NATIVE_LOW);
        }
        AdLoader adLoader = new AdLoader.Builder(context, adUnitId)
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                        // The texts are set before the view is made visible, so it never appears
                        // with empty fields.
                        Log.i("PromotionGmsAds", "load native ad successful, quality " + quality);
                        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
                        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
                        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
                        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());
                        adView.setVisibility(View.VISIBLE);
                        // The callback is optional: with null, no events are sent, but the view
                        // still appears.
                        if (onNativeAdsCallBack != null) {
                            onNativeAdsCallBack.onAdLoaded();
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        Log.i("PromotionGmsAds", "load native ad failed, quality " + quality);
                        // Low ends the chain. Starting from high, a request can fail three times
                        // (2, 1, 0) before the callback hears of it; the earlier failures are only
                        // logged.
                        if (quality == AdQuality.QUALITY_LOW) {
                            if (onNativeAdsCallBack != null) {
                                onNativeAdsCallBack.onAdFailedToLoad();
                            }
                        } else {
                            // Each retry builds a new AdLoader for the lower tier's id and fills
                            // the same adView.
                            loadNativeAd(context, adView, quality - 1, testDeviceId, onNativeAdsCallBack);
                        }
                    }
                })
                .build();
        // testDeviceId must not be null. An empty string sends a plain request; any other value
        // marks that device as a test device.
        if (testDeviceId.isEmpty()) {
            adLoader.loadAd(new AdRequest.Builder().build());
        } else {
            adLoader.loadAd(new AdRequest.Builder().addTestDevice(testDeviceId).build());
        }
    }
}
