package net.fenvaro.android.xmlparser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.fenvaro.android.xmlparser.ads.AdHelper;
import net.fenvaro.android.xmlparser.ads.AdType;
import net.fenvaro.android.xmlparser.application.AbstractApplication;
import net.fenvaro.android.xmlparser.dialog.OnEuListener;
import net.fenvaro.android.xmlparser.dialog.OnSplashDialogListener;
import net.fenvaro.android.xmlparser.dialog.SplashDialog;
import net.fenvaro.android.xmlparser.view.GiftSwitchView;
import net.fenvaro.promotionsdk.R;

/**
 * Entry point of the promotion library: the promotion list, the store pages, the splash and
 * consent state, remove-ads and the rate-and-exit flow. Static only; what must last is kept in
 * SharePareUtils.
 */
public class PromotionSDK {

    private static final String TAG = "PromotionSDK";
    private static final String KEY_SPLASH_SHOW_AGAIN = "is_splash_show_again";
    // Written by SplashDialog.dismissSet as well.
    private static final String KEY_ONLY_SHOW_FIRST_TIME = "is_only_show_first_time";
    private static final String KEY_REMOVE_ADS = "is_remove_ads";
    // Followed by the package name; set once the user opened that app's store page.
    private static final String KEY_OPENED = "promotion_opened_";

    // EU member states plus the other EEA countries (Iceland, Liechtenstein, Norway).
    private static final Set<String> EU_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO"));

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Folder, ending in "/", where AsyncImageLoader caches the icons by package name. Set in init.
     */
    public static String DOWNLOAD_ICON_PATH;

    /**
     * Set by SplashDialog once it is done, so the startup dialog shows once per run.
     */
    public static boolean isSplashShowed;

    private static Context sContext;
    private static LoadAppInfoListener sListener;
    private static String sPath;
    static ArrayList<GiftEntity> sAppInfoList = new ArrayList<>();
    private static boolean sIsExitAdShowed;

    /**
     * Keeps the listener and the list's path on the promotion server; startAppInfoLoadTask loads.
     */
    public static void init(Activity activity, LoadAppInfoListener listener, String path) {
        sContext = activity.getApplicationContext();
        sListener = listener;
        sPath = path;
        DOWNLOAD_ICON_PATH = activity.getCacheDir().getAbsolutePath() + "/promotion_icons/";
    }

    /**
     * Fetches and parses the list on a background thread and hands it to the listener on the main
     * thread. When the server is down or the XML is bad nothing is handed over.
     */
    public static void startAppInfoLoadTask(Context context) {
        final String base = context.getString(R.string.promotion_server_url);
        final String path = sPath;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final ArrayList<GiftEntity> list = loadAppInfoList(new URL(new URL(base), path));
                    MAIN_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            // Read now, so a listener dropped by onDes meanwhile gets nothing.
                            if (sListener != null) {
                                sListener.onAppInfoLoaded(list);
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.w(TAG, "promotion list not loaded", e);
                }
            }
        }).start();
    }

    /**
     * Reads <apps><app><title/><app_info/><packagename/><icon_imagePath/></app>...</apps>. Icon
     * paths are resolved against the list's URL.
     */
    private static ArrayList<GiftEntity> loadAppInfoList(URL listUrl) throws Exception {
        ArrayList<GiftEntity> list = new ArrayList<>();
        HttpURLConnection connection = (HttpURLConnection) listUrl.openConnection();
        try {
            InputStream in = connection.getInputStream();
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                GiftEntity entity = null;
                int event = parser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    if (event == XmlPullParser.START_TAG) {
                        String name = parser.getName();
                        if ("app".equals(name)) {
                            entity = new GiftEntity();
                        } else if (entity != null && "title".equals(name)) {
                            entity.setTitle(parser.nextText());
                        } else if (entity != null && "app_info".equals(name)) {
                            entity.setApp_info(parser.nextText());
                        } else if (entity != null && "packagename".equals(name)) {
                            entity.setPackagename(parser.nextText());
                        } else if (entity != null && "icon_imagePath".equals(name)) {
                            entity.setIcon_imagePath(new URL(listUrl, parser.nextText().trim()).toString());
                        }
                    } else if (event == XmlPullParser.END_TAG && "app".equals(parser.getName()) && entity != null) {
                        list.add(entity);
                        entity = null;
                    }
                    event = parser.next();
                }
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
        return list;
    }

    /**
     * Keeps the loaded list for the gift view, the drawer header and GiftActivity.
     */
    public static void InitAppInfoList(ArrayList<GiftEntity> appInfoList) {
        sAppInfoList = appInfoList;
    }

    public static boolean isAdEmpty() {
        return sAppInfoList == null || sAppInfoList.isEmpty();
    }

    /**
     * Whether the user has not yet opened this app's store page from the recommend screen.
     */
    public static boolean isNew(String packageName) {
        return !(Boolean) SharePareUtils.getParam(sContext, KEY_OPENED + packageName, false);
    }

    /**
     * Number of new apps in the loaded list.
     */
    public static int getNewCount() {
        int count = 0;
        if (sAppInfoList != null) {
            for (GiftEntity entity : sAppInfoList) {
                if (isNew(entity.getPackagename())) {
                    count++;
                }
            }
        }
        return count;
    }

    static void setOpened(Context context, String packageName) {
        SharePareUtils.setParam(context, KEY_OPENED + packageName, true);
    }

    public static boolean isInstallGooglePlay(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Puts the gift view into the toolbar item. The view can still sit in the action view of a
     * menu built before invalidateOptionsMenu, so it leaves that parent first.
     */
    public static void setupToolbarGift(Activity activity, MenuItem menuItem, GiftSwitchView giftSwitchView) {
        if (giftSwitchView.getParent() instanceof ViewGroup) {
            ((ViewGroup) giftSwitchView.getParent()).removeView(giftSwitchView);
        }
        menuItem.setActionView(giftSwitchView);
    }

    /**
     * Shows the gift view cycling the loaded apps' icons, or hides it without Google Play or apps.
     */
    public static void setupToolbarGift(Activity activity, GiftSwitchView giftSwitchView) {
        if (giftSwitchView == null) {
            return;
        }
        if (isInstallGooglePlay(activity) && !isAdEmpty()) {
            giftSwitchView.setVisibility(View.VISIBLE);
            giftSwitchView.start(sAppInfoList);
        } else {
            giftSwitchView.stop();
            giftSwitchView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the drawer header with the first listed app; a tap opens its store page. Hidden while
     * the list is empty.
     */
    public static void startPlayIconInfo(final Activity activity, View layout, final ImageView icon, TextView text) {
        if (isAdEmpty()) {
            layout.setVisibility(View.GONE);
            return;
        }
        final GiftEntity entity = sAppInfoList.get(0);
        layout.setVisibility(View.VISIBLE);
        text.setText(entity.getTitle());
        AsyncImageLoader.loadImage(entity.getIcon_imagePath(), DOWNLOAD_ICON_PATH + entity.getPackagename(), new AsyncImageLoader.Callback() {
            @Override
            public void onImageLoaded(Bitmap bitmap) {
                if (bitmap != null) {
                    icon.setImageBitmap(bitmap);
                }
            }
        });
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStore(activity, entity.getPackagename());
            }
        });
    }

    /**
     * Opens this app's store page.
     */
    public static void goToRate(Activity activity) {
        openStore(activity, activity.getPackageName());
    }

    /**
     * The store app's page for the package, or the store's web page when no app takes the market
     * link.
     */
    static void openStore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        context.startActivity(intent);
    }

    /**
     * Answers, posted to the main thread, whether the device's country is in the EU/EEA: the SIM's
     * country, else the network's, else the locale's.
     */
    public static void isEu(Context context, final OnEuListener listener) {
        String country = null;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            country = telephonyManager.getSimCountryIso();
            if (TextUtils.isEmpty(country)) {
                country = telephonyManager.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        final boolean isEu = EU_COUNTRIES.contains(country.toUpperCase(Locale.US));
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                listener.isEu(isEu);
            }
        });
    }

    /**
     * Whether the consent splash is still to be shown; cleared once the user pressed start.
     */
    public static boolean isSplashShowAgain(Context context) {
        return (Boolean) SharePareUtils.getParam(context, KEY_SPLASH_SHOW_AGAIN, true);
    }

    public static void setSplashShowAgain(Context context, boolean isShowAgain) {
        SharePareUtils.setParam(context, KEY_SPLASH_SHOW_AGAIN, isShowAgain);
    }

    public static void setSplashOnFirstTime(Context context, boolean isOnlyShowFirstTime) {
        SharePareUtils.setParam(context, KEY_ONLY_SHOW_FIRST_TIME, isOnlyShowFirstTime);
    }

    /**
     * Shows SplashDialog, unless it is to show only the first time and it has been shown before.
     */
    public static void showSplashDialog(Activity activity, int type, boolean isOnlyShowFirstTime, boolean isTopBgVisible,
                                        boolean isAppNameIconVisible, boolean isTransparentStatusBar, boolean isAutoDismiss,
                                        boolean isEnableAlphaAnim, OnSplashDialogListener listener) {
        if (isOnlyShowFirstTime && (Boolean) SharePareUtils.getParam(activity, KEY_ONLY_SHOW_FIRST_TIME, false)) {
            return;
        }
        SplashDialog splashDialog = SplashDialog.newInstance(type, isOnlyShowFirstTime, isTopBgVisible,
                isAppNameIconVisible, isTransparentStatusBar, isAutoDismiss, isEnableAlphaAnim);
        splashDialog.setOnSplashDialogListener(listener);
        splashDialog.show(activity.getFragmentManager(), SplashDialog.TAG);
    }

    /**
     * The library's startup dialog: SplashDialog full screen, auto-dismissing, only the first time,
     * once per run and never twice at once.
     */
    public static void createStartUpDialog(Activity activity) {
        if (isSplashShowed || activity.getFragmentManager().findFragmentByTag(SplashDialog.TAG) != null) {
            return;
        }
        // SplashDialog completes only with a listener set; it closes itself, so nothing is left
        // to do here.
        showSplashDialog(activity, 0, true, true, true, true, true, true, new OnSplashDialogListener() {
            @Override
            public void start() {
            }

            @Override
            public void isEu(boolean isEu) {
            }

            @Override
            public void onDismiss() {
            }
        });
    }

    public static boolean isRemoveAds(Context context) {
        return (Boolean) SharePareUtils.getParam(context, KEY_REMOVE_ADS, false);
    }

    /**
     * Billing check. Nothing is sold here, so the user has never paid.
     */
    public static boolean isPurchased(Context context) {
        return false;
    }

    public static void showPromotionRemoveAdsDialog(Context context, RewardedVideoAd rewardedVideoAd,
                                                    OnRewardVideoCallBack callBack) {
        showPromotionRemoveAdsDialog(context, rewardedVideoAd, "", callBack);
    }

    /**
     * Asks whether to watch a rewarded video to remove ads; on yes the video loads and shows, and
     * its reward removes the ads. A null ad is made through the ads SDK.
     */
    public static void showPromotionRemoveAdsDialog(final Context context, final RewardedVideoAd rewardedVideoAd,
                                                    final String testDeviceId, final OnRewardVideoCallBack callBack) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.promotion_remove_ads_title)
                .setMessage(R.string.promotion_remove_ads_message)
                .setPositiveButton(R.string.promotion_remove_ads_watch, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RewardedVideoAd ad = rewardedVideoAd != null ? rewardedVideoAd : MobileAds.getRewardedVideoAdInstance(context);
                        loadRewardedVideo(context, ad, testDeviceId, AdType.VIDEO_HIGH, callBack);
                    }
                })
                .setNegativeButton(R.string.promotion_cancel, null)
                .show();
    }

    /**
     * Loads the video of the given type and shows it once loaded; a failed high video falls back
     * to the common one.
     */
    private static void loadRewardedVideo(final Context context, final RewardedVideoAd ad, final String testDeviceId,
                                          final int type, final OnRewardVideoCallBack callBack) {
        ad.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                ad.show();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                if (type == AdType.VIDEO_HIGH) {
                    loadRewardedVideo(context, ad, testDeviceId, AdType.VIDEO_COMMON, callBack);
                } else {
                    Toast.makeText(context, R.string.promotion_video_load_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                Log.i(TAG, "rewarded " + rewardItem.getAmount() + " " + rewardItem.getType());
                SharePareUtils.setParam(context, KEY_REMOVE_ADS, true);
                if (callBack != null) {
                    callBack.onSuccessRemoveVideo();
                }
            }

            // Only the reward matters here.
            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
            }
        });
        if (testDeviceId.isEmpty()) {
            ad.loadAd(AbstractApplication.get(type), new AdRequest.Builder().build());
        } else {
            ad.loadAd(AbstractApplication.get(type), new AdRequest.Builder().addTestDevice(testDeviceId).build());
        }
    }

    /**
     * Rate-and-exit: Rate opens this app's store page; Exit shows the exit ad, or, when none shows,
     * hands over to the activity's ExitListener (finish otherwise).
     */
    public static void exitWithRate(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.promotion_exit_title)
                .setMessage(R.string.promotion_exit_message)
                .setPositiveButton(R.string.promotion_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToRate(activity);
                    }
                })
                .setNegativeButton(R.string.promotion_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (AdHelper.getInstance().showExitInterstitialAd()) {
                            // The activity leaves through exitWithProgress once it resumes.
                            sIsExitAdShowed = true;
                        } else if (activity instanceof ExitListener) {
                            ((ExitListener) activity).ExitListener();
                        } else {
                            activity.finish();
                        }
                    }
                })
                .show();
    }

    public static boolean isExitAdShowed() {
        return sIsExitAdShowed;
    }

    /**
     * After the exit ad: a short progress dialog, then the activity finishes.
     */
    public static void exitWithProgress(final Activity activity) {
        sIsExitAdShowed = false;
        final ProgressDialog progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.promotion_exiting));
        MAIN_HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                activity.finish();
            }
        }, 1000);
    }

    /**
     * The resumed activity takes the list callbacks again when it is a listener.
     */
    public static void onResume(Activity activity) {
        if (activity instanceof LoadAppInfoListener) {
            sListener = (LoadAppInfoListener) activity;
        }
    }

    /**
     * Drops the listener, so a list still loading is not handed to a destroyed activity.
     */
    public static void onDes() {
        sListener = null;
    }
}
