/*
 * Process-wide holder of one interstitial ad and one rewarded video ad. It creates no ad while
 * PromotionSDK reports ads removed or purchased. createInterstitialAd must run first, because it
 * stores the application context and show interval. Every show method returns false while mContext
 * is null. Interstitial shows are rationed by the counter mCount, which showInterstitialAd and
 * showExitInterstitialAd share. The launch screen reports through setIsLaunchAdShowed, and
 * showExitInterstitialAd reads that flag. A caller's OnAdCallback is kept until the ad closes,
 * then called once and cleared.
 */
package net.fenvaro.android.xmlparser.ads;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.fenvaro.android.xmlparser.OnBannerAdsCallBack;
import net.fenvaro.android.xmlparser.OnInterstitialAdCallBack;
import net.fenvaro.android.xmlparser.OnNativeAdsCallBack;
import net.fenvaro.android.xmlparser.OnRewardVideoCallBack;
import net.fenvaro.android.xmlparser.PromotionSDK;

public class AdHelper {

    /**
     * Cleared by destroy(), so the next getInstance builds a fresh helper with mCount back at 0.
     */
    private static AdHelper INSTANCE;
    private InterstitialAd mInterstitialAd;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Counts show requests for the interval rule. Its value modulo mAdShowInterval decides whether
     * a request shows the ad.
     */
    private int mCount;
    /**
     * Set only when an ad is actually shown, and cleared after its close is reported.
     */
    private OnAdCallback mOnAdCallback;
    private Context mContext;
    private int mAdShowInterval;
    private boolean mIsLaunchAdShowed;

    /**
     * The method is already synchronized, so the inner lock and second null check add nothing, but
     * they keep creation to a single instance either way.
     */
    public static synchronized AdHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (AdHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AdHelper();
                }
            }
        }
        return INSTANCE;
    }

    private AdHelper() {
    }

    private String md5(String string) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(string.getBytes());
            byte[] digest = messageDigest.digest();
            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : digest) {
                // Masking with 255 turns a negative byte into 0..255. The loop pads to two digits,
                // so 0x0A becomes "0a". The result is always 32 lowercase hex characters.
                String hex = Integer.toHexString(b & 255);
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                stringBuilder.append(hex);
            }
            return stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only if the MD5 algorithm is unavailable.
        return "";
    }

    /**
     * 调试模式下返回本设备的测试设备ID，否则返回空字符串
     */
    public String getTestDeviceId(Context context, boolean isDebug) {
        if (isDebug) {
            // The device's ANDROID_ID is hashed and uppercased to form the test-device id passed
            // to each ad creator.
            return md5(Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID)).toUpperCase();
        }
        return "";
    }

    /**
     * 创建原生广告
     *
     * @param adsAdapterLayout 原生广告外部布局
     * @return if can not shown ads, return null
     */
    @Nullable
    public NativeContentAdView createNative(Activity context, final ViewGroup adsAdapterLayout, int adsCount, boolean isDebug) {
        return createNative(context, adsAdapterLayout, adsCount, isDebug, null);
    }

    /**
     * 创建原生广告
     *
     * @param adsAdapterLayout 原生广告外部布局
     * @return if can not shown ads, return null
     */
    @Nullable
    public NativeContentAdView createNative(Activity context, final ViewGroup adsAdapterLayout, int adsCount, boolean isDebug, OnNativeAdsCallBack nativeAdsCallBack) {
        // Both the remove-ads and purchased flags must be false. Otherwise no ad is built and the
        // caller gets null.
        if (!PromotionSDK.isRemoveAds(context.getApplicationContext()) && !PromotionSDK.isPurchased(context.getApplicationContext())) {
            return NativeAdCreator.createNativeContentAds(context, adsAdapterLayout, adsCount, AdQuality.QUALITY_HIGH, getTestDeviceId(context, isDebug), nativeAdsCallBack);
        }
        return null;
    }

    /**
     * 创建原生广告
     *
     * @param adsAdapterLayout 原生广告外部布局
     * @param adsParam         广告的样式，
     * @return if can not shown ads, return null
     */
    @Nullable
    public NativeContentAdView createNative(Activity context, final ViewGroup adsAdapterLayout, int adsCount, boolean isDebug, AdsParam adsParam, OnNativeAdsCallBack nativeAdsCallBack) {
        if (!PromotionSDK.isRemoveAds(context.getApplicationContext()) && !PromotionSDK.isPurchased(context.getApplicationContext())) {
            return NativeAdCreator.createNativeContentAds(context, adsAdapterLayout, adsCount, AdQuality.QUALITY_HIGH, getTestDeviceId(context, isDebug), adsParam, nativeAdsCallBack);
        }
        return null;
    }

    /**
     * 创建自适应大小的横幅广告
     */
    public AdView createAdaptiveBanner(Context context, ViewGroup adsLayout, boolean isDebug) {
        return createAdaptiveBanner(context, adsLayout, isDebug, null);
    }

    /**
     * 创建自适应大小的横幅广告
     */
    public AdView createAdaptiveBanner(Context context, ViewGroup adsLayout, boolean isDebug, OnBannerAdsCallBack bannerAdsCallBack) {
        if (!PromotionSDK.isRemoveAds(context.getApplicationContext()) && !PromotionSDK.isPurchased(context.getApplicationContext())) {
            return BannerAdCreator.createAutoQualityBanner(context.getApplicationContext(), adsLayout, getTestDeviceId(context, isDebug), true, bannerAdsCallBack);
        }
        return null;
    }

    /**
     * 创建插屏广告
     *
     * @param adsShowTimes 每隔多少次显示
     */
    public void createInterstitialAd(Context context, int adsShowTimes, boolean isDebug) {
        createInterstitialAd(context, adsShowTimes, true, isDebug);
    }

    /**
     * @param adsShowTimes       每隔多少次显示
     * @param isReloadPerRequest 是否重新申请广告
     * @param isDebug            是否开启测试
     */
    public void createInterstitialAd(final Context context, int adsShowTimes, boolean isReloadPerRequest, boolean isDebug) {
        // The context and interval are updated on every call, even when an ad object already
        // exists.
        mContext = context.getApplicationContext();
        mAdShowInterval = adsShowTimes;
        // An ad is requested only while no ad object is held, so later calls reuse the first one.
        if (mInterstitialAd == null && !PromotionSDK.isRemoveAds(context.getApplicationContext()) && !PromotionSDK.isPurchased(context.getApplicationContext())) {
            try {
                InterstitialAdCreator.createAutoQualityInterstitialAd(context.getApplicationContext(), getTestDeviceId(context, isDebug), isReloadPerRequest, new OnInterstitialAdCallBack() {
                    @Override
                    public void getInterstitialAd(InterstitialAd interstitialAd) {
                        // The ad object arrives through this callback, so isInterstitialAdCreated
                        // stays false until the creator delivers it.
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        // The stored callback is taken and cleared, so each OnAdCallback fires at
                        // most once.
                        if (mOnAdCallback != null) {
                            mOnAdCallback.onInterstitialAdClosed();
                            mOnAdCallback = null;
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showPromotionRemoveAdsDialog(Context context, boolean isDebug, OnRewardVideoCallBack rewardVideoCallBack) {
        // Keeps the rewarded video instance so that the resume, pause and destroy methods below
        // can pass lifecycle events to it.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        PromotionSDK.showPromotionRemoveAdsDialog(context, rewardedVideoAd, getTestDeviceId(context, isDebug), rewardVideoCallBack);
    }

    public void showPromotionRemoveAdsDialog(Context context, OnRewardVideoCallBack rewardVideoCallBack) {
        // Unlike the overload above, this passes no test-device id.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        PromotionSDK.showPromotionRemoveAdsDialog(context, rewardedVideoAd, rewardVideoCallBack);
    }

    /**
     * These three do nothing until one of the showPromotionRemoveAdsDialog methods has stored a
     * rewarded video instance.
     */
    public void onVideoAdResume(Context context) {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.resume(context);
        }
    }

    public void onVideoAdPause(Context context) {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.pause(context);
        }
    }

    public void onVideoAdDestroy(Context context) {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy(context);
        }
    }

    /**
     * 是否已获取到广告对象
     */
    public boolean isInterstitialAdCreated() {
        return mInterstitialAd != null;
    }

    /**
     * 是否已获取到广告且已加载完成
     */
    public boolean isInterstitialAdLoaded() {
        // True only when an ad object exists and the SDK reports it loaded.
        return mInterstitialAd != null && mInterstitialAd.isLoaded();
    }

    /**
     * 根据显示次数显示插屏广告
     *
     * @return 本次广告是否显示, 为false的可能有：1、未开启广告。2、未满足显示次数规则。3、广告未准备好被显示
     */
    public boolean showInterstitialAd() {
        return showInterstitialAd(null);
    }

    /**
     * 根据显示次数显示插屏广告
     *
     * @return 本次广告是否显示, 为false的可能有：1、未开启广告。2、未满足显示次数规则。3、广告未准备好被显示
     */
    public boolean showInterstitialAd(OnAdCallback onAdCallback) {
        // mContext is null until createInterstitialAd has run, and until then this returns false
        // without touching mCount.
        if (mContext != null && !PromotionSDK.isRemoveAds(mContext) && !PromotionSDK.isPurchased(mContext.getApplicationContext())) {
            boolean isAdShown = false;

            // 表示广告已填充且被加载
            if (isInterstitialAdLoaded()) {
                // With interval 4, counts 0, 4, 8 and so on show the ad, and 1 to 3 only advance
                // the count. So a loaded ad is shown on the first request and on every fourth
                // request after it.
                if (mCount % mAdShowInterval == 0) {
                    mOnAdCallback = onAdCallback;
                    mInterstitialAd.show();
                    isAdShown = true;
                }
                mCount++;
            } else {
                // When no ad is loaded, a count whose remainder is 0 or interval minus 1 jumps to
                // the interval itself, so the next request falls on a showing turn. With interval
                // 4, counts 0 and 3 both become 4, while count 1 becomes 2.
                if (!(mCount % mAdShowInterval < mAdShowInterval - 1) || mCount % mAdShowInterval == 0) {
                    mCount = mAdShowInterval;
                } else {
                    mCount++;
                }
            }
            return isAdShown;
        }
        return false;
    }

    /**
     * 此方法会显示广告，不会管显示间隔
     *
     * @return 本次广告是否显示, 为false的可能有：1、未开启广告。2、广告未准备好被显示
     */
    public boolean showInterstitialAdNow() {
        return showInterstitialAdNow(null);
    }

    /**
     * 此方法会显示广告，不会管显示间隔
     *
     * @return 本次广告是否显示, 为false的可能有：1、未开启广告。2、广告未准备好被显示
     */
    public boolean showInterstitialAdNow(OnAdCallback onAdCallback) {
        if (mContext != null && !PromotionSDK.isRemoveAds(mContext) && !PromotionSDK.isPurchased(mContext.getApplicationContext())) {
            boolean isAdShown = false;
            // 表示广告已填充且被加载
            if (isInterstitialAdLoaded()) {
                // Ignores mCount and does not advance it, so forced shows leave the interval
                // rotation as it was.
                mOnAdCallback = onAdCallback;
                mInterstitialAd.show();
                isAdShown = true;
            }
            return isAdShown;
        }
        return false;
    }

    /**
     * 显示退出时的插屏广告。若启动页已显示过广告（{@link #isLaunchAdShowed()} 为true），则不显示。
     * 显示次数与 {@link #showInterstitialAd()} 共用同一计数。
     *
     * @return 本次广告是否显示, 为false的可能有：1、未开启广告。2、启动页广告本次已显示。3、未满足显示次数规则。4、广告未准备好被显示
     */
    public boolean showExitInterstitialAd() {

        if (mContext != null && !PromotionSDK.isRemoveAds(mContext) && !PromotionSDK.isPurchased(mContext.getApplicationContext())) {
            boolean isAdShown = false;

            // When the launch screen has just shown an ad, no exit ad is shown.
            if (!mIsLaunchAdShowed) {
                // The exit ad is skipped when the remainder is 1, which is the value right after a
                // counted show. With interval 4, a show at count 4 leaves count 5, and the exit ad
                // is then refused. The count advances only when the exit ad is shown.
                if (mCount % mAdShowInterval != 1 && isInterstitialAdLoaded()) {
                    mInterstitialAd.show();
                    mCount++;
                    isAdShown = true;
                }
            }
            return isAdShown;
        }
        return false;
    }

    public boolean isLaunchAdShowed() {

        return mIsLaunchAdShowed;
    }

    public void setIsLaunchAdShowed(boolean isLaunchAdShowed) {

        mIsLaunchAdShowed = isLaunchAdShowed;
    }

    public void destroy() {
        if (mInterstitialAd != null) {
            mInterstitialAd = null;
        }
        if (mOnAdCallback != null) {
            mOnAdCallback = null;
        }
        // Clearing INSTANCE makes the next getInstance create a new helper. Any caller still
        // holding this object keeps using its old state.
        INSTANCE = null;
    }
}
