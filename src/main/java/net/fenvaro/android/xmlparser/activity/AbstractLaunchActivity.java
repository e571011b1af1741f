/*
 * Abstract splash screen. Subclasses give the next activity, the runtime permissions, the debug
 * flag and the timing values set in initParams. When PromotionSDK.isSplashShowAgain is true, it
 * shows a consent layout. An EU result from PromotionSDK.isEu then reveals a start button that is
 * enabled only while the privacy checkbox is ticked. Otherwise a countdown asks the shared
 * AdHelper whether its interstitial has loaded, and either shows it or moves on. If all
 * permissions are granted, the next activity starts before the ad is shown over it. If not, the
 * next activity starts only when the ad closes.
 */
package net.fenvaro.android.xmlparser.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.PromotionSDK;
import net.fenvaro.android.xmlparser.ads.AdHelper;
import net.fenvaro.android.xmlparser.ads.OnAdCallback;
import net.fenvaro.android.xmlparser.dialog.OnEuListener;
import net.fenvaro.promotionsdk.R;

/**
 * 用于显示欢迎页面。显示一定时间后，若插屏广告已加载，则显示广告，否则进入下一个页面。
 * 若权限已全部开启，则先进入下一个页面再显示广告；否则在广告关闭后再进入下一个页面。
 */

public abstract class AbstractLaunchActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * 在移动设备上规定显示一个插屏广告的时间
     * 若为2500毫秒则表示为：若在2.5秒时加载到插屏广告，则还是显示广告。若在2.5秒之前还未加载到插屏广告，则不显示插屏广告
     * 默认值为 2500毫秒
     * <p>
     * If this value is 2500, so when skip time is equals to 2500 or less than it and ad has already loaded,ad will be shown.
     * other wise, ad will not be loaded this time.
     * The default value is 2500.</p>
     */
    protected long mMaxLastTime = 2500;
    /**
     * 插屏广告的最小显示时间
     * 若为1000毫秒则表示为：若在小于1秒时加载到插屏广告，则先跳过该时间，再显示广告。
     * 默认值为 1000毫秒
     * <p>
     * The default value is 1000.</p>
     */
    protected long mMinLastTime = 1000;


    /**
     * 广告显示的间隔次数
     * 默认值为 4，即每隔四次显示一个插屏广告
     * <p>
     * The default value is 4,that is
     * show a interstitial ad every 4 time that you need to show.</p>
     */
    protected int mAdShowInterval = 4;

    /**
     * 缓存的广告是否需要重新申请，默认值为true
     */
    protected boolean mIsReloadAds = true;


    /**
     * This timer is created only on the non-EU path and stays null otherwise, which is why
     * onDestroy checks it.
     */
    private CountDownTimer mCountDownTimer;


    /**
     * 是否进入即不显示广告
     */
    protected abstract boolean isEnterWithoutAds();

    /**
     * The activity that intentToActivity starts when the splash is done.
     */
    protected abstract Class getActivityClass();

    /**
     * 做一些参数初始化用
     */
    protected abstract void initParams();

    /**
     * Ad whether enable the debug mode.
     *
     * @return whether is debug
     */
    protected abstract boolean isDebug();


    /**
     * 在适配6.0后的运行时权限问题，需要在此方法申请
     * <p>
     * for Android 6.0 Runtime permissions, should be applied to in.
     */
    protected abstract String[] getPermissions();

    /**
     * 运行时权限是否已全部开启
     * <p>
     * Whether the runtime permissions is opened</p>
     */
    private boolean mIsPermissionGranted;

    /**
     * 是否进入即不显示广告
     */
    private boolean mIsEnterWithoutAds;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // When the launcher sends ACTION_MAIN to a task that already runs and brings it to the
        // front, this splash closes at once and does not appear again over the running app.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            if (Intent.ACTION_MAIN.equals(getIntent().getAction())) {
                finish();
                return;
            }
        }
        // The flag is read once and kept in a final local for the isEu callback. The layout and
        // views exist only when it is true, so any code that touches mStartButton or
        // mPrivacyLayout must stay behind this flag.
        final boolean isSplashShowAgain = PromotionSDK.isSplashShowAgain(this);
        if (isSplashShowAgain) {
            setContentView(getLayoutId());
        }
        // On Lollipop and later the app draws a transparent navigation bar and lays out behind it.
        // On P and later it also extends into short-edge display cutouts. KitKat only gets the
        // translucent navigation flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(Color.TRANSPARENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // Both flags are read once, so a permission granted while the splash is open does not
        // change the order of steps in showAds.
        mIsPermissionGranted = isPermissionGranted();
        mIsEnterWithoutAds = isEnterWithoutAds();
        // initParams runs before the ad is created and before the timer reads mMaxLastTime and
        // mMinLastTime, so values set there take effect. mAdShowInterval must be nonzero, because
        // AdHelper uses it as a modulo divisor.
        initParams();
        AdHelper.getInstance().createInterstitialAd(this, mAdShowInterval, mIsReloadAds, isDebug());
        if (isSplashShowAgain) {
            initView();
        }
        PromotionSDK.isEu(AbstractLaunchActivity.this, new OnEuListener() {
            @Override
            public void isEu(boolean isEu) {
                // isSplashShowAgain is checked here too, because without it the views are null.
                // The early return keeps the slide-in animation from starting again if the two
                // views are already visible.
                if (isEu && isSplashShowAgain) {
                    if (mPrivacyLayout.getVisibility() == View.VISIBLE || mStartButton.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    mStartButton.setVisibility(View.VISIBLE);
                    mPrivacyLayout.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(AbstractLaunchActivity.this, R.anim.anim_translate);
                    mStartButton.startAnimation(animation);
                    mPrivacyLayout.startAnimation(animation);
                } else {
                    // Runs for mMaxLastTime and ticks every 200 ms. With no EU consent needed, the
                    // user never taps anything, and this timer alone decides when to leave.
                    mCountDownTimer = new CountDownTimer(mMaxLastTime, 200) {
                        boolean isCanceled = false;

                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Ads are looked for only once at least mMinLastTime has passed. With
                            // 2500 and 1000, the ticks with 1500 ms or less remaining qualify, so
                            // an ad that loads between 1.0 s and 2.5 s is shown.
                            if (!mIsEnterWithoutAds && !isCanceled && millisUntilFinished <= (mMaxLastTime - mMinLastTime)) {
                                if (AdHelper.getInstance().isInterstitialAdLoaded()) {
                                    // Cancelling plus the isCanceled flag stops a later tick or
                                    // onFinish from showing a second ad or starting the next
                                    // activity twice.
                                    mCountDownTimer.cancel();
                                    isCanceled = true;
                                    showAds();
                                }
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (isCanceled) return;
                            // At the deadline, a loaded ad is still shown. Otherwise the user goes
                            // straight on.
                            if (!mIsEnterWithoutAds && AdHelper.getInstance().isInterstitialAdLoaded()) {
                                showAds();
                            } else {
                                intentToActivity();
                                finish();
                            }
                        }

                    };
                    mCountDownTimer.start();
                }
            }
        });

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The sticky immersive flags are reapplied on each focus gain because the system clears
        // them when the user reveals the bars.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    protected LinearLayout mPrivacyLayout;
    protected AppCompatCheckBox mCheckBox;
    protected Button mStartButton;
    protected RelativeLayout mContainer;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_start) {
            // Clearing the flag means the next launch skips setContentView and initView, so the
            // consent layout does not appear again. The click then makes the same choice as the
            // timer's onFinish.
            PromotionSDK.setSplashShowAgain(this, false);
            if (!mIsEnterWithoutAds && AdHelper.getInstance().isInterstitialAdLoaded()) {
                showAds();
            } else {
                intentToActivity();
                finish();
            }
        } else if (v.getId() == R.id.ll_privacy) {
            // Tapping anywhere on the privacy row toggles the checkbox, which in turn calls
            // onCheckedChanged.
            mCheckBox.toggle();
        } else if (v.getId() == R.id.tv_privacy_policy) {
            // Any failure to open the policy screen is only logged, so the splash stays usable.
            try {
                Intent intent = new Intent(this, PrivacyActivity.class);
                intent.putExtra("privacy_url", "http://privacypolicy.example/protocol/privacy.txt");
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.cb_privacy) {
            // The start button is usable only while the privacy checkbox is ticked, and its text
            // color shows which state it is in.
            mStartButton.setEnabled(isChecked);
            mStartButton.setTextColor(isChecked ? ContextCompat.getColor(this, R.color.splashButtonTextColor) : ContextCompat.getColor(this, R.color.splashButtonDisableTextColor));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.mCountDownTimer != null) {
            // Cancelling stops timer callbacks from starting activities after this one is gone.
            this.mCountDownTimer.cancel();
        }
    }

    @LayoutRes
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    /**
     * The layout from getLayoutId must contain all five ids. A subclass that overrides getLayoutId
     * has to keep them, or the listener setup below throws NullPointerException.
     */
    protected void initView() {
        mContainer = findViewById(R.id.container);
        mPrivacyLayout = findViewById(R.id.ll_privacy);
        mCheckBox = findViewById(R.id.cb_privacy);
        TextView mPrivacyPolicy = findViewById(R.id.tv_privacy_policy);
        mStartButton = findViewById(R.id.btn_start);

        mPrivacyLayout.setOnClickListener(this);
        mStartButton.setOnClickListener(this);
        mPrivacyPolicy.setOnClickListener(this);
        mCheckBox.setOnCheckedChangeListener(this);
        // A negative attribute means "not checked". The color at each index belongs to the state
        // set at the same index.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked}  // checked
        };
        int[] colors = new int[]{
                ContextCompat.getColor(this, R.color.splashCheckBoxUnCheckColor),
                ContextCompat.getColor(this, R.color.splashCheckBoxCheckColor)};
        ColorStateList colorList = new ColorStateList(states, colors);
        CompoundButtonCompat.setButtonTintList(mCheckBox, colorList);
        // Matches the button to the checkbox's initial state, since onCheckedChanged fires only on
        // a change.
        mStartButton.setEnabled(mCheckBox.isChecked());
    }

    /**
     * 是否所有权限的都开启了
     *
     * @return true 已开启全部。false 还有权限未开启
     */
    protected boolean isPermissionGranted() {
        String[] permissions = getPermissions();
        // No permissions at all counts as all granted.
        if (permissions == null || permissions.length == 0) {
            return true;
        }
        // Below M, permissions are granted at install time, so the loop is skipped and the result
        // is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                final boolean permissionGranted = (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED);
                if (!permissionGranted) {
                    return false;
                }
            }
        }
        return true;
    }

    protected void intentToActivity() {
        startActivity(new Intent(this, getActivityClass()));
        // Zero animations turn off the transition, so the next activity appears straight after the
        // splash.
        overridePendingTransition(0, 0);
    }

    private void showAds() {
        // With permissions granted, the next activity is started first and the ad is shown over
        // it. Whether it really showed is recorded so that AdHelper can skip the exit ad.
        if (mIsPermissionGranted) {
            intentToActivity();
            boolean isLaunchAdShowed = AdHelper.getInstance().showInterstitialAd();
            AdHelper.getInstance().setIsLaunchAdShowed(isLaunchAdShowed);
            finish();
        } else {
            // Without permissions, navigation waits for AdHelper to call onInterstitialAdClosed.
            // AdHelper keeps this callback only when the ad is actually shown.
            boolean isLaunchAdShowed = AdHelper.getInstance().showInterstitialAd(new OnAdCallback() {
                @Override
                public void onInterstitialAdClosed() {
                    intentToActivity();
                    finish();
                }

            });
            AdHelper.getInstance().setIsLaunchAdShowed(isLaunchAdShowed);
        }
    }
}
