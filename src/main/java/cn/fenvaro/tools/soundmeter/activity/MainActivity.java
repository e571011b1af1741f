/*
 * Runs a sound level meter screen. A background thread reads the recorder's peak amplitude every
 * 100 ms, turns it into decibels plus the stored calibration offset, and updates the dial, the
 * spectrum and the running min, average and max. After each sample it posts to a main-thread
 * Handler that redraws the digit images and drives the vibration and sound alarm. Listening starts
 * only after RECORD_AUDIO is granted, and each start or resume records a new temporary .amr
 * segment whose path is kept in a list. Saving joins those segments into one file when media
 * saving is enabled, stores a History row as JSON and opens the history screen.
 */
package cn.fenvaro.tools.soundmeter.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import cn.fenvaro.tools.soundmeter.R;
import cn.fenvaro.tools.soundmeter.db.MyDB;
import cn.fenvaro.tools.soundmeter.models.History;
import cn.fenvaro.tools.soundmeter.models.HistoryModel;
import cn.fenvaro.tools.soundmeter.utils.ButtonUtils;
import cn.fenvaro.tools.soundmeter.utils.CheckAudioPermission;
import cn.fenvaro.tools.soundmeter.utils.DeviceUtil;
import cn.fenvaro.tools.soundmeter.utils.MyMediaRecorder;
import cn.fenvaro.tools.soundmeter.utils.NotificationUtil;
import cn.fenvaro.tools.soundmeter.utils.World;
import cn.fenvaro.tools.soundmeter.views.HistoryActivity;
import cn.fenvaro.tools.soundmeter.views.MySpectrumView;
import cn.fenvaro.tools.soundmeter.views.SoundDiscView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.fenvaro.android.xmlparser.ExitListener;
import net.fenvaro.android.xmlparser.GiftActivity;
import net.fenvaro.android.xmlparser.GiftEntity;
import net.fenvaro.android.xmlparser.LoadAppInfoListener;
import net.fenvaro.android.xmlparser.OnRewardVideoCallBack;
import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.PromotionSDK;
import net.fenvaro.android.xmlparser.ads.AdHelper;
import net.fenvaro.android.xmlparser.utils.ScreenUtils;
import net.fenvaro.android.xmlparser.view.GiftSwitchView;

/**
 * Acts as its own view-click, drawer-item, app-info-loaded and exit listener, so onClick and
 * onNavigationItemSelected work out the source by comparing it with the view fields and item ids
 * set up in initViews.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        LoadAppInfoListener, ExitListener, View.OnClickListener {
    /**
     * While false, the sampling thread keeps looping but skips reading the recorder. pauseListener
     * clears it, resumeListener sets it, and the calibration add and reduce buttons refuse to act
     * while it is false.
     */
    private boolean isListening = true;
    /**
     * Loop condition of the sampling thread. onDestroy clears it, and the thread then exits once
     * its current 100 ms sleep ends; the thread is never interrupted.
     */
    private boolean isThreadRun = true;
    private Thread thread;

    /**
     * Last peak amplitude read from the recorder. Only the sampling thread writes it.
     */
    float volume = 10000;

    /**
     * Running statistics in calibrated dB. A minValue of 0 doubles as the "no sample yet" marker
     * in refreshThreeValue, and avgValue is always recomputed as sumValue divided by
     * refreshValueTimes.
     */
    public float minValue = 0;
    public float avgValue = 0;
    public float maxValue = 0;
    public float sumValue = 0;
    public float currentValue = 0;
    /**
     * Offset in dB added to every reading. Start loads it from preferences, the calibration
     * buttons change it and onDestroy writes it back. tempCalibrateValue keeps the value from
     * before the panel opened so that Cancel can restore it.
     */
    public float calibrateValue = 0;
    public float tempCalibrateValue = 0;

    /**
     * Count of accepted samples since the last reset. It is the divisor for avgValue and, divided
     * by 10, the second argument passed to the spectrum update.
     */
    private int refreshValueTimes = 0;

    Toolbar toolbar;
    private Chronometer chronometer;
    private LinearLayout mainLayout;
    private FrameLayout mContainer;
    private ImageView bwImg, pauseImg, startImg, saveImg;
    private LinearLayout minLayout, avgLayout, maxLayout, currentLayout;
    private LinearLayout imgLayout;
    CoordinatorLayout sumLayout;
    private TextView minUnitTv, avgUnitTv, maxUnitTv;
    private SoundDiscView soundDiscView;
    private MySpectrumView mySpectrumView;
    private LinearLayout calibrateLayout;
    private FrameLayout cancelBtn, okBtn;
    private ImageView addImg, reduceImg;
    private TextView calibrateTv, calibrateTagTv, calibrateTipTv, levelTv;
    private TextView okTv, cancelTv;

    private LinearLayout adContainer;
    private boolean isRemoveAds;

    // GIFT
    private GiftSwitchView switchView;
    private View playIconLayout;
    private ImageView icon_img;
    private TextView app_info;


    /**
     * Theme state. After setUiByIsLight runs, isLight holds the opposite of the theme on screen:
     * it is false while the light theme shows. That is why the digit, icon and dialog choices test
     * !isLight to pick the light-theme resources.
     */
    public String mainBackgroundColor = "#f2f2f2";
    public boolean isLight = true;

    private DrawerLayout drawer;
    private NavigationView mNavigationView;
    private MyMediaRecorder mRecorder;

    public SharedPreferences sharedPreferences;
    private NotificationManager mNotificationManager;
    /**
     * One id shared by the recording, paused and stopped notifications. onDestroy cancels all
     * notifications.
     */
    public static final int NOTIFICATION_ID = 62343234;

    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;

    private Vibrator vibrator;
    private SoundPool soundPool;
    private int start;
    /**
     * Set by the load listener. Alarm playback is skipped until the alert sample has finished
     * loading, so an alarm raised before then makes no sound.
     */
    private boolean isLoadCompleted;

    private RewardedVideoAd mAd;
    InterstitialAd googleInterstitialAd;

    /**
     * Permissions checked at startup. Listening begins only once every entry is granted.
     */
    String[] needPermissions = {
            Manifest.permission.RECORD_AUDIO
    };

    private static final int REQUEST_PERMISSION_NEED_CODE = 1;

    /**
     * Stays true until the first resume after a reset. That resume records startTime and shows the
     * save button, so later pauses and resumes do not move the session start.
     */
    boolean isStart = true;
    /**
     * Wall-clock millis of the last alarm start, 0 before the first alarm. The handler uses it to
     * pace vibration and sound.
     */
    private long vibratorTime = 0;

    /**
     * Built with the default constructor on the thread that creates the activity, so messages run
     * on the main thread. refreshThreeValue feeds it one empty message per accepted sample. Each
     * message first applies the alarm rules and then redraws the calibration text, the level text
     * and the four digit rows from the shared statistics.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The threshold comes from the vibrate preference, 90 dB by default. Example: with
            // threshold 90, a reading of 92 enters this branch, while 88 drops to the final else
            // branch, which cancels vibration.
            if (currentValue >= sharedPreferences.getFloat("vibrate", 90)) {
                if (sharedPreferences.getFloat("vibrate", 90) == 0) {
                    // A threshold of 0 turns the warning off
                    if (vibrator != null) {
                        vibrator.cancel();
                        vibrator = null;
                    }
                } else {
                    // First crossing: alert at once and stamp vibratorTime. The pattern
                    // 100/400/100/400 with repeat index 2 keeps looping the last off/on pair, so
                    // vibration runs until cancel() is called. Both alerts also require the
                    // isEnableWarning preference (default false).
                    if (vibratorTime == 0) {
                        if (sharedPreferences.getBoolean("isEnableWarning", false)) {
                            if (sharedPreferences.getBoolean("isEnableVibrate", true)) {
                                if (vibrator == null) {
                                    vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                }
                                vibrator.vibrate(new long[]{100, 400, 100, 400}, 2);
                            }
                        }
                        if (sharedPreferences.getBoolean("isEnableWarning", false)) {
                            if (sharedPreferences.getBoolean("isEnableVoice", false)) {
                                // Rebuilds the pool if it is null, with a single stream. The API
                                // 21 builder is used where available, otherwise the older
                                // constructor on the music stream. isLoadCompleted gates playback
                                // until the sample has loaded.
                                if (soundPool == null) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        soundPool = new SoundPool.Builder().setMaxStreams(1).build();
                                    } else {
                                        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
                                    }
                                    soundPool.load(MainActivity.this, R.raw.alert_sound, 1);
                                    soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                                        @Override
                                        public void onLoadComplete(SoundPool soundPool, int sampleId,
                                                                   int status) {
                                            isLoadCompleted = true;
                                        }
                                    });
                                }
                                if (isLoadCompleted) {
                                    // Plays at full left and right volume, priority 1, with no
                                    // loop and at normal rate.
                                    soundPool.play(1, 1, 1, 1, 0, 1);
                                }
                            }
                        }

                        vibratorTime = System.currentTimeMillis();
                    } else {
                        // Later samples above the threshold. Within 1.5 s of the last alert
                        // nothing changes and vibration keeps running. Between 1.5 s and 5 s the
                        // vibrator is cancelled. From 5 s on, the alert fires again and the timer
                        // restarts. Example: an alert at t=0, a sample at t=2 s stops vibration,
                        // and a sample at t=5.1 s alerts again. Nothing here sets vibratorTime
                        // back to 0, so later crossings also follow this timed path.
                        if (System.currentTimeMillis() - vibratorTime > 1500) {
                            if (System.currentTimeMillis() - vibratorTime >= 5000) {
                                if (sharedPreferences.getBoolean("isEnableWarning", false)) {
                                    if (sharedPreferences.getBoolean("isEnableVibrate", true)) {
                                        if (vibrator == null) {
                                            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                        }
                                        vibrator.vibrate(new long[]{100, 400, 100, 400}, 2);
                                    }
                                }

                                if (sharedPreferences.getBoolean("isEnableWarning", false)) {
                                    if (sharedPreferences.getBoolean("isEnableVoice", false)) {
                                        if (soundPool == null) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                soundPool = new SoundPool.Builder().setMaxStreams(1).build();
                                            } else {
                                                soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
                                            }
                                            soundPool.load(MainActivity.this, R.raw.alert_sound, 1);
                                            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                                                @Override
                                                public void onLoadComplete(SoundPool soundPool, int sampleId,
                                                                           int status) {
                                                    isLoadCompleted = true;
                                                }
                                            });
                                        }
                                        if (isLoadCompleted) {
                                            soundPool.play(1, 1, 1, 1, 0, 1);
                                        }
                                    }
                                }
                                vibratorTime = System.currentTimeMillis();
                            } else {
                                if (vibrator != null) {
                                    vibrator.cancel();
                                    vibrator = null;
                                }
                            }

                        }
                    }

                }
            } else {
                // The reading is below the threshold, so any running vibration stops at once.
                if (vibrator != null) {
                    vibrator.cancel();
                    vibrator = null;
                }
            }

            // Shows the uncalibrated reading and the offset separately. Example: currentValue 65
            // with calibrateValue 5 shows (60+5) followed by the db string. Both numbers are
            // truncated to int.
            calibrateTv.setText("(" + String.valueOf((int) (currentValue - calibrateValue)) + getCalibrateText() + ")" + MainActivity.this.getString(R.string.db));
            levelTv.setText(getLevelText(currentValue));


            String minStr = String.valueOf((int) minValue);
            String avgStr = String.valueOf((int) avgValue);
            String maxStr = String.valueOf((int) maxValue);
            String currentStr = String.valueOf((int) currentValue);

            // The digit rows are rebuilt from scratch on every sample, with one ImageView per
            // character of the truncated value.
            minLayout.removeAllViews();
            avgLayout.removeAllViews();
            maxLayout.removeAllViews();
            currentLayout.removeAllViews();

            try {
                RelativeLayout.LayoutParams mP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mP.addRule(RelativeLayout.CENTER_IN_PARENT);
                for (int i = 0; i < currentStr.length(); i++) {
                    // Readings of three characters (100 dB and up) get the smaller digit size and
                    // a 16 px right margin on the row so they fit. getTimerImageForCurrent
                    // computes both sizes.
                    if (currentStr.length() >= 3) {
                        mP.setMargins(0, 0, 16, 0);
                        currentLayout.setLayoutParams(mP);
                        currentLayout.addView(getTimerImageForCurrent(currentStr.charAt(i), true));
                    } else {
                        mP.setMargins(0, 0, 0, 0);
                        currentLayout.setLayoutParams(mP);
                        currentLayout.addView(getTimerImageForCurrent(currentStr.charAt(i), false));
                    }
                }
                for (int i = 0; i < minStr.length(); i++) {
                    minLayout.addView(getTimerImage(minStr.charAt(i)));
                }
                for (int i = 0; i < maxStr.length(); i++) {
                    maxLayout.addView(getTimerImage(maxStr.charAt(i)));
                }
                for (int i = 0; i < avgStr.length(); i++) {
                    avgLayout.addView(getTimerImage(avgStr.charAt(i)));
                }
            } catch (Exception e) {
                startActivity(new Intent(MainActivity.this, MainActivity.class));
                finish();
            }

        }
    };

    /**
     * Maps a dB value to a level label in 10 dB bands. Values below 20 and below 30 both return
     * level_20, and anything from 120 up returns level_120. Example: 65 falls in the under-70 band
     * and yields level_60.
     */
    private String getLevelText(float currentValue) {
        if (currentValue < 20) {
            return getString(R.string.level_20);
        } else if (currentValue < 30) {
            return getString(R.string.level_20);
        } else if (currentValue < 40) {
            return getString(R.string.level_30);
        } else if (currentValue < 50) {
            return getString(R.string.level_40);
        } else if (currentValue < 60) {
            return getString(R.string.level_50);
        } else if (currentValue < 70) {
            return getString(R.string.level_60);
        } else if (currentValue < 80) {
            return getString(R.string.level_70);
        } else if (currentValue < 90) {
            return getString(R.string.level_80);
        } else if (currentValue < 100) {
            return getString(R.string.level_90);
        } else if (currentValue < 110) {
            return getString(R.string.level_100);
        } else if (currentValue < 120) {
            return getString(R.string.level_110);
        } else {
            return getString(R.string.level_120);
        }

    }

    /**
     * Signed offset text: 5 gives +5, 0 gives +0 and -3 gives -3. Fractional offsets are truncated
     * toward zero, so 2.7 gives +2.
     */
    private String getCalibrateText() {
        if (calibrateValue >= 0) {
            return "+" + String.valueOf((int) calibrateValue);
        } else {
            return String.valueOf((int) calibrateValue);

        }
    }

    /**
     * fileNumber is the index in the next temporary segment name temp<n>.amr. startImg clicks
     * increment it, and saveData and refresh set it back to 0. mTmpFilePath lists segment paths in
     * recording order, which SaveFile relies on when it joins them.
     */
    private int fileNumber = 0;
    private List<String> mTmpFilePath = new ArrayList<>();


    /**
     * Starts the promotion list load, whose result arrives later in onAppInfoLoaded, then builds
     * everything in Start. On notch screens it clears fullscreen so the status bar stays visible.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PromotionSDK.init(this, this, "V2/ToolAppList.xml");
        PromotionSDK.startAppInfoLoadTask(this);
        Start();

        if (ScreenUtils.hasNotchScreen(this)) {
            setStatusBarVisible(this, true);
        }
    }

    /**
     * Order matters here. Preferences and calibrateValue load before initViews reads the theme
     * flag and before any sampling starts. The permission check runs last because it may call
     * resumeListener at once, and that needs the views, the recorder and the notification manager
     * set up above.
     */
    private void Start() {
        setContentView(R.layout.activity_main);
        setStatus();
        mNotificationManager = (NotificationManager) this.getSystemService(
                Context.NOTIFICATION_SERVICE);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        calibrateValue = sharedPreferences.getFloat("calibrateValue", 0);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // A bright-screen wake lock keeps the display on while measuring. It is not reference
        // counted; onResume acquires it when isScreenOn is set and onPause releases it.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Lock");
        wakeLock.setReferenceCounted(false);

        // Pool of one stream for the alert sound, loaded up front. The handler recreates it only
        // if it is null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder().setMaxStreams(1).build();
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
        }
        if (soundPool != null) {
            soundPool.load(MainActivity.this, R.raw.alert_sound, 1);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId,
                                           int status) {
                    isLoadCompleted = true;
                }
            });
        }

        // Local remove-ads flag from preferences. initViews removes the remove-ad drawer item when
        // it is set, while the visibility toggle below follows PromotionSDK.isRemoveAds instead.
        isRemoveAds = sharedPreferences.getBoolean("isRemoveAds", false);

        initViews();

        if (!PromotionSDK.isRemoveAds(this)) {
            showMainAD();
            mNavigationView.getMenu().findItem(R.id.nva_remove_ad).setVisible(true);
        } else {
            mNavigationView.getMenu().findItem(R.id.nva_remove_ad).setVisible(false);
        }

        // If the permission is already granted, this starts listening directly. Otherwise the
        // answer arrives in onRequestPermissionsResult.
        checkAndRequestPermission(this, needPermissions, REQUEST_PERMISSION_NEED_CODE);
    }

    /**
     * From API 21 the layout is drawn behind a transparent status bar.
     */
    private void setStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Loads an adaptive banner into the googlead container unless ads are removed. adContainer is
     * kept so that a successful rewarded removal can hide it.
     */
    public void showMainAD() {
        adContainer = findViewById(R.id.googlead);
        if (!PromotionSDK.isRemoveAds(this)) {
            AdHelper.getInstance().createAdaptiveBanner(this, adContainer, false);
        }
    }

    //检查权限
    private void checkAndRequestPermission(Activity context, String[] permissions, int permissionCode) {
        // Collects only the permissions not yet granted and requests just those under the given
        // code. With nothing missing, it resumes listening immediately instead.
        List<String> permissionDeniedList = new ArrayList<>();
        for (String permission : permissions) {
            int permissionCheck = ActivityCompat.checkSelfPermission(context, permission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                permissionDeniedList.add(permission);
            }
        }
        if (!permissionDeniedList.isEmpty()) {
            String[] deniedPermissions = new String[permissionDeniedList.size()];
            for (int i = 0; i < permissionDeniedList.size(); i++) {
                deniedPermissions[i] = permissionDeniedList.get(i);
            }
            ActivityCompat.requestPermissions(context, deniedPermissions, permissionCode);
        } else {
            resumeListener();
        }
    }

    //权限请求回调结果
    private void resolveRequestPermissionsResult(final Activity context, final String[] permissions,
                                                int[] grantResults) {
        // Each result entry is handled on its own. A granted entry resumes listening; a denied one
        // opens a non-cancelable dialog. On OK, if the system will no longer show a rationale for
        // that permission, the app's settings page opens and the activity finishes; otherwise the
        // request is repeated. Exit just finishes.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                resumeListener();
            } else {
                final int pos = i;
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(getString(R.string.tip));
                builder.setIcon(R.mipmap.logo2);
                builder.setMessage(getString(R.string.pemission_tip));
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(context, permissions[pos]);
                        if (!showRequestPermission) {
                            startActivity(getAppDetailSettingsIntent());
                            MainActivity.this.finish();
                        } else {
                            checkAndRequestPermission(context, needPermissions, REQUEST_PERMISSION_NEED_CODE);
                        }
                    }
                });
                builder.setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.this.finish();
                    }
                });
                builder.setCancelable(false);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int permsRequestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
        // Only results for REQUEST_PERMISSION_NEED_CODE are handled; others go no further than
        // super.
        if (REQUEST_PERMISSION_NEED_CODE == permsRequestCode) {
            resolveRequestPermissionsResult(this, permissions, grantResults);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with request code 99 runs the permission check again, for example after
        // returning from a settings screen.
        if (requestCode == 99) {
            checkAndRequestPermission(this, needPermissions, REQUEST_PERMISSION_NEED_CODE);
        }
    }

    //获取应用详情页面intent
    private Intent getAppDetailSettingsIntent() {
        // From API 9 this targets the system app-details page for this package. The else-if covers
        // API 8 and below with the older settings component and package extra.
        // FLAG_ACTIVITY_NEW_TASK launches it in its own task.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        return intent;
    }

    /**
     * Finds and wires every view, sizes the dial, creates the recorder and finally applies the
     * saved theme. The gift layout is inflated without a parent, and only its switch view is kept,
     * for the toolbar gift item set up in onCreateOptionsMenu and onAppInfoLoaded.
     */
    private void initViews() {

        LayoutInflater inflater = LayoutInflater.from(this);
        View giftView = inflater.inflate(R.layout.layout_toolbar_gift_item, null);
        switchView = giftView.findViewById(R.id.iv_gift_cover);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        drawer.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // On every open, refreshes the promotion header and shows the recommend badge with
                // the count of new apps. The badge is hidden when the promotion list is empty or
                // the count is 0.
                PromotionSDK.startPlayIconInfo(MainActivity.this, playIconLayout, icon_img, app_info);
                View view = mNavigationView.getMenu().findItem(R.id.nav_recommend).getActionView();
                TextView number = view.findViewById(R.id.tv_badge);
                if (!PromotionSDK.isAdEmpty() && PromotionSDK.getNewCount() > 0) {
                    number.setText(String.valueOf(PromotionSDK.getNewCount()));
                    number.setVisibility(View.VISIBLE);
                } else {
                    number.setVisibility(View.GONE);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        toolbar.setNavigationIcon(R.mipmap.icon_menu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the start-side drawer from the toolbar menu icon.
                if (drawer.isDrawerOpen(Gravity.START | Gravity.LEFT)) {
                    drawer.closeDrawer(Gravity.START | Gravity.LEFT);
                } else {
                    drawer.openDrawer(Gravity.START | Gravity.LEFT);
                }
            }
        });

        mNavigationView = findViewById(R.id.nav_view);
        // A null tint list keeps the drawer icons in their own colors.
        mNavigationView.setItemIconTintList(null);
        mNavigationView.setNavigationItemSelectedListener(this);

        if (isRemoveAds) {
            mNavigationView.getMenu().removeItem(R.id.nva_remove_ad);
        }

        playIconLayout = mNavigationView.getHeaderView(0).findViewById(R.id.promotion_play_icon_layout);
        icon_img = mNavigationView.getHeaderView(0).findViewById(R.id.promotion_play_icon_layout_icon);
        app_info = mNavigationView.getHeaderView(0).findViewById(R.id.promotion_play_icon_layout_app_info);

        // A single recorder instance is created before any listening starts. startRecord,
        // pauseListener and onDestroy all use it.
        mRecorder = new MyMediaRecorder();

        soundDiscView = findViewById(R.id.soundDiscView);
        // The dial keeps a reference to this activity, and the sampling thread later calls its
        // refresh method after each accepted sample.
        soundDiscView.setMainActivity(this);
        // A square dial, screen width / 1.5 on each side and centered. Example: a 1080 px wide
        // screen gives 720 x 720.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (DeviceUtil.getScreenWidth(this) / 1.5), (int) (DeviceUtil.getScreenWidth(this) / 1.5));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        soundDiscView.setLayoutParams(params);

        mySpectrumView = findViewById(R.id.mySpectrumView);
        mySpectrumView.setMainActivity(this);

        currentLayout = findViewById(R.id.current_tv_layout);
        minLayout = findViewById(R.id.min_tv_layout);
        avgLayout = findViewById(R.id.avg_tv_layout);
        maxLayout = findViewById(R.id.max_tv_layout);
        maxUnitTv = findViewById(R.id.max_unit_tv);
        minUnitTv = findViewById(R.id.min_unit_tv);
        avgUnitTv = findViewById(R.id.avg_unit_tv);

        sumLayout = findViewById(R.id.sum_layout);

        imgLayout = findViewById(R.id.img_layout);
        bwImg = findViewById(R.id.black_white_img);
        pauseImg = findViewById(R.id.pause_img);
        startImg = findViewById(R.id.start_img);
        saveImg = findViewById(R.id.save_img);
        saveImg.setOnClickListener(this);
        bwImg.setOnClickListener(this);
        pauseImg.setOnClickListener(this);
        startImg.setOnClickListener(this);

        mContainer = findViewById(R.id.main_container);

        mainLayout = findViewById(R.id.main_layout);
        mainLayout.setClickable(true);
        mainLayout.setFocusable(true);
        mainLayout.setOnClickListener(this);


        chronometer = findViewById(R.id.time_tv);

        calibrateLayout = findViewById(R.id.calibrate_layout);
        cancelBtn = findViewById(R.id.calibrate_cancel_btn);
        okBtn = findViewById(R.id.calibrate_ok_btn);
        addImg = findViewById(R.id.calibrate_add_btn);
        reduceImg = findViewById(R.id.calibrate_reduce_btn);
        calibrateTv = findViewById(R.id.calibrate_tv);
        calibrateTagTv = findViewById(R.id.calibrate_tag_tv);
        calibrateTipTv = findViewById(R.id.calibrate_tip_tv);
        okTv = findViewById(R.id.ok_tv);
        cancelTv = findViewById(R.id.cancel_tv);
        levelTv = findViewById(R.id.level_tv);
        levelTv.setOnClickListener(this);

        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        addImg.setOnClickListener(this);
        reduceImg.setOnClickListener(this);

        // Inverts the stored flag because setUiByIsLight applies the light theme when isLight is
        // true and then flips it. Example: stored false (the default) sets isLight true, the light
        // theme is drawn, and isLight ends up false.
        isLight = !sharedPreferences.getBoolean("isLight", false);
        setUiByIsLight();
    }

    /**
     * Colors the status bar from a color resource on API 21 and up. Any exception is only logged.
     */
    public static void setWindowStatusBarColor(Activity activity, int colorResId) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(activity.getResources().getColor(colorResId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the theme that isLight names, then flips isLight so the next call toggles it. Each
     * branch sets system bar flags and colors, toolbar, text and button resources, the dial images
     * and the spectrum style. Afterwards the menu is invalidated so the refresh icon changes, and
     * the digit rows are rebuilt with images for the new theme.
     */
    private void setUiByIsLight() {
        if (isLight) {
            StatusBarUtil.setTranslucentForImageViewInFragment(this, 0, null);
            StatusBarUtil.setLightMode(this);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                getWindow().setNavigationBarColor(Color.parseColor("#f2f2f2"));
            }

            mainBackgroundColor = "#f2f2f2";
            soundDiscView.setImageResource(R.mipmap.second_hand);
            mainLayout.setBackgroundColor(Color.parseColor(mainBackgroundColor));
            sumLayout.setBackgroundColor(Color.parseColor("#E5E5E5"));
            toolbar.setBackgroundColor(Color.parseColor("#E5E5E5"));
            toolbar.setTitleTextColor(Color.BLACK);
            toolbar.setNavigationIcon(R.mipmap.icon_menu);
            minUnitTv.setTextColor(Color.parseColor("#424242"));
            maxUnitTv.setTextColor(Color.parseColor("#424242"));
            avgUnitTv.setTextColor(Color.parseColor("#424242"));
            calibrateTipTv.setTextColor(Color.parseColor("#424242"));
            calibrateTv.setTextColor(Color.parseColor("#424242"));
            calibrateTagTv.setTextColor(Color.parseColor("#424242"));
            addImg.setImageResource(R.drawable.add_btn_selector);
            reduceImg.setImageResource(R.drawable.reduce_btn_selector);
            cancelBtn.setBackgroundResource(R.drawable.cancel_btn_selector);
            okBtn.setBackgroundResource(R.drawable.ok_btn_selector);

            cancelTv.setTextColor(Color.parseColor("#424242"));
            okTv.setTextColor(Color.parseColor("#424242"));
            levelTv.setTextColor(Color.parseColor("#424242"));


            chronometer.setTextColor(Color.parseColor("#424242"));
            soundDiscView.setBackgroundResource(R.mipmap.bg_dial);

            mySpectrumView.setIsLight(true);
            // setTheme only affects views inflated after it, so every color above is set directly
            // on the existing views.
            setTheme(R.style.NoTitleTranslucentTheme);
            isLight = false;
        } else {
            StatusBarUtil.setTranslucentForImageViewInFragment(this, 0, null);
            StatusBarUtil.setDarkMode(this);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                getWindow().setNavigationBarColor(Color.parseColor("#222125"));
            }

            mainBackgroundColor = "#222125";
            soundDiscView.setImageResource(R.mipmap.second_hand_black);
            mainLayout.setBackgroundColor(Color.parseColor(mainBackgroundColor));
            sumLayout.setBackgroundColor(Color.parseColor("#1f1e22"));
            toolbar.setBackgroundColor(Color.parseColor("#1f1e22"));
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setNavigationIcon(R.mipmap.icon_menu_black);
            minUnitTv.setTextColor(Color.parseColor("#d3d3d3"));
            maxUnitTv.setTextColor(Color.parseColor("#d3d3d3"));
            avgUnitTv.setTextColor(Color.parseColor("#d3d3d3"));
            calibrateTipTv.setTextColor(Color.parseColor("#d3d3d3"));
            calibrateTv.setTextColor(Color.parseColor("#d3d3d3"));
            calibrateTagTv.setTextColor(Color.parseColor("#d3d3d3"));
            addImg.setImageResource(R.drawable.add_btn_black_selector);
            reduceImg.setImageResource(R.drawable.reduce_btn_black_selector);
            cancelBtn.setBackgroundResource(R.drawable.cancel_btn_black_selector);
            okBtn.setBackgroundResource(R.drawable.ok_btn_black_selector);
            cancelTv.setTextColor(Color.parseColor("#d3d3d3"));
            okTv.setTextColor(Color.parseColor("#d3d3d3"));
            chronometer.setTextColor(Color.parseColor("#d3d3d3"));
            levelTv.setTextColor(Color.parseColor("#d3d3d3"));

            soundDiscView.setBackgroundResource(R.mipmap.bg_dial_black);

            mySpectrumView.setIsLight(false);
            setTheme(R.style.AppThemeDark);
            isLight = true;
        }
        getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
        invalidateOptionsMenu();
        refreshImageTheme();
    }

    /**
     * Redraws the four digit rows from the current statistics with images for the theme now
     * showing, using the same layout rules as the handler. On failure it toasts the exception
     * message, if any, and relaunches the activity.
     */
    private void refreshImageTheme() {
        String minStr = String.valueOf((int) minValue);
        String avgStr = String.valueOf((int) avgValue);
        String maxStr = String.valueOf((int) maxValue);
        String currentStr = String.valueOf((int) currentValue);

        minLayout.removeAllViews();
        avgLayout.removeAllViews();
        maxLayout.removeAllViews();
        currentLayout.removeAllViews();
        try {
            RelativeLayout.LayoutParams mP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mP.addRule(RelativeLayout.CENTER_IN_PARENT);
            for (int i = 0; i < currentStr.length(); i++) {
                if (currentStr.length() >= 3) {
                    mP.setMargins(0, 0, 16, 0);
                    currentLayout.setLayoutParams(mP);
                    currentLayout.addView(getTimerImageForCurrent(currentStr.charAt(i), true));
                } else {
                    mP.setMargins(0, 0, 0, 0);
                    currentLayout.setLayoutParams(mP);
                    currentLayout.addView(getTimerImageForCurrent(currentStr.charAt(i), false));
                }
            }
            for (int i = 0; i < minStr.length(); i++) {
                minLayout.addView(getTimerImage(minStr.charAt(i)));
            }
            for (int i = 0; i < maxStr.length(); i++) {
                maxLayout.addView(getTimerImage(maxStr.charAt(i)));
            }
            for (int i = 0; i < avgStr.length(); i++) {
                avgLayout.addView(getTimerImage(avgStr.charAt(i)));
            }
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
            startActivity(new Intent(MainActivity.this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The black-and-white button toggles the theme.
        if (bwImg == v) {
            setUiByIsLight();
        } else if (v == pauseImg) {
            // Pause is ignored when ButtonUtils reports a fast double click. Otherwise it posts
            // the paused notification and stops listening. The decoded logo bitmap is recycled
            // right after the notification call.
            if (!ButtonUtils.isFastDoubleClick()) {
                Bitmap picture = BitmapFactory.decodeResource(getResources(), R.mipmap.logo2);
                NotificationUtil.showNotification(this, new Intent(this, MainActivity.class), this.getString(R.string.app_name), getString(R.string.notification_paused), R.mipmap.noti_icon, picture, NOTIFICATION_ID, mNotificationManager);
                picture.recycle();
                pauseListener();
            }
        } else if (v == startImg) {
            fileNumber++;
            resumeListener();
        } else if (v == cancelBtn) {
            mySpectrumView.setVisibility(View.VISIBLE);
            calibrateLayout.setVisibility(View.GONE);
            calibrateValue = tempCalibrateValue;
        } else if (v == okBtn) {
            mySpectrumView.setVisibility(View.VISIBLE);
            calibrateLayout.setVisibility(View.GONE);
        } else if (v == addImg) {
            // The offset changes only while listening. Increase has no upper bound. Decrease stops
            // at -30, so at -30 a further tap does nothing.
            if (isListening) {
                calibrateValue++;
            } else {
                Toast.makeText(this, MainActivity.this.getString(R.string.can_not_calibrate_when_pause), Toast.LENGTH_SHORT).show();
            }
        } else if (v == reduceImg) {
            if (isListening) {
                if (calibrateValue > -30) {
                    calibrateValue--;
                }
            } else {
                Toast.makeText(this, MainActivity.this.getString(R.string.can_not_calibrate_when_pause), Toast.LENGTH_SHORT).show();
            }
        } else if (v == mainLayout) {
            // Clicks on the main layout do nothing
        } else if (v == levelTv) {
            showAboutDialog();
        } else if (v == saveImg) {
            Bitmap picture = BitmapFactory.decodeResource(getResources(), R.mipmap.logo2);
            NotificationUtil.showNotification(this, new Intent(this, MainActivity.class), this.getString(R.string.app_name), getString(R.string.notification_stopped), R.mipmap.noti_icon, picture, NOTIFICATION_ID, mNotificationManager);
            picture.recycle();
            pauseListener();
            mySpectrumView.reset();
            onRecordReset();
            if (sharedPreferences != null) {
                if (sharedPreferences.getBoolean("tip_isMedia", true)) {
                    sharedPreferences.edit().putBoolean("tip_isMedia", false).apply();
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle(getString(R.string.tip));
                    builder.setIcon(R.mipmap.logo2);
                    builder.setMessage(getString(R.string.tip_media));
                    builder.setPositiveButton(getString(R.string.tip_ok), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            sharedPreferences.edit().putBoolean("isMedia", true).apply();
                            saveData();
                            dialog.dismiss();

                        }
                    });
                    builder.setNegativeButton(getString(R.string.tip_no), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            saveData();
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(false);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    saveData();
                }
            }
        }

    }

    /**
     * Wall-clock millis of the first resume after a reset. saveData uses it for the History start
     * time and duration.
     */
    long startTime;

    /**
     * Shows an interstitial unless ads are removed. On API 23 and up it returns without saving
     * when audio permission is missing. Otherwise it writes or discards the audio and resets the
     * segment list and counter. A History row is stored only if the session lasted at least 1000
     * ms; shorter sessions only get a toast, and their segments are already gone.
     */
    private void saveData() {
        if (!PromotionSDK.isRemoveAds(this)) {
            AdHelper.getInstance().showInterstitialAd();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isHasAudioPermission = CheckAudioPermission.isHasPermission(MainActivity.this);
            Log.d("reg", "isHasAudioPermission:" + isHasAudioPermission);
            if (!isHasAudioPermission) {
                return;
            }
        }
        // Null when media saving is off, when there are no segments, or when copying failed. In
        // each case the History row then carries a null path.
        String path = SaveFile();

        if (mTmpFilePath != null) {
            mTmpFilePath.clear();
        }
        fileNumber = 0;
        // Duration counts from the first resume of the session, so paused stretches are included.
        // Example: started 10 s ago, with 3 s of pause in between, still records 10000 ms.
        if (System.currentTimeMillis() - startTime >= 1000) {
            History history = new History();
            history.setStartTime(startTime);
            history.setDuration(System.currentTimeMillis() - startTime);
            history.setStatu(getLevelText(avgValue));
            history.setMinValue(minValue);
            history.setAvgValue(avgValue);
            history.setMaxValue(maxValue);
            history.setPath(path);
            HistoryModel model = new HistoryModel();
            // The History is stored as its Gson JSON string inside a HistoryModel row.
            model.setHistoryJson(new Gson().toJson(history));
            MyDB.getInstance(this).saveHistoryModel(model);
            startActivity(new Intent(MainActivity.this, HistoryActivity.class));
        } else {
            Toast.makeText(this, getString(R.string.time_too_short), Toast.LENGTH_SHORT).show();
        }
        // The saved measurement has ended: the next one starts its statistics afresh, as on reset
        resetStatistics();
    }

    /**
     * Zeroes min, avg, max, their sum and the sample count, so the next sample seeds them.
     */
    private void resetStatistics() {
        maxValue = 0;
        minValue = 0;
        sumValue = 0;
        avgValue = 0;
        refreshValueTimes = 0;
    }

    /**
     * Replaces any existing file at fileName with a new empty one. A creation failure is only
     * logged, and the File object is returned anyway.
     */
    private File createAudioFile(String fileName) {
        File file = new File(fileName);

        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file;
    }

    /**
     * Creates fileName under the AudioRecord folder of external storage, making the folder if
     * needed. Returns the File only when it was newly created; a file that already exists, or an
     * IOException, gives null.
     */
    private File createFile(String fileName) {
        String sdcard = Environment.getExternalStorageDirectory().getPath();
        String path = sdcard + "/AudioRecord/";
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(path + fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
                return file;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Builds one recording from the temporary segments. With isMedia off, the segments are deleted
     * and null is returned. With an empty list, null is returned. The output goes to the app's
     * external sound_meter directory.
     */
    private String SaveFile() {
        if (!PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getBoolean("isMedia", false)) {
            deleteAllFileByPathList(mTmpFilePath);
            return null;
        }
        if (mTmpFilePath != null && mTmpFilePath.size() <= 0) {
            return null;
        }

        File file;
        // The file name is the local time as yyyy-MM-dd-HH-mm-ss.amr. Two saves within the same
        // second target the same name, and createAudioFile then replaces the earlier file.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String dateStr = sdf.format(new Date(System.currentTimeMillis()));
        String path = getExternalFilesDir("sound_meter") + "/" + dateStr + ".amr";
        file = createAudioFile(path);
        // A single segment is copied byte for byte. The buffer is sized from available(), and each
        // write emits the full buffer length. A missing segment file gives a save-failed toast and
        // null.
        if (mTmpFilePath.size() == 1) {
            File tmpFile = new File(mTmpFilePath.get(0));
            if (!tmpFile.exists()) {
                Toast.makeText(getApplicationContext(), MainActivity.this.getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
                return null;
            }
            if (file != null) {
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), MainActivity.this.getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
                    return null;
                }
                if (fos != null) {
                    try {
                        FileInputStream fis = new FileInputStream(tmpFile);
                        byte[] buffer = new byte[fis.available()];
                        int size = buffer.length;
                        while (fis.read(buffer) > 0) {

                            fos.write(buffer, 0, size);
                        }
                        fis.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), MainActivity.this.getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
                        return null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), MainActivity.this.getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
                        return null;
                    }
                    if (fos != null) {
                        try {
                            fos.flush();
                            fos.close();
                        } catch (IOException e) {
                            Toast.makeText(getApplicationContext(), MainActivity.this.getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        } else {
            // With several segments, the first is copied whole and every later one has its leading
            // header bytes skipped, so the output stays a single stream. Any read error gives a
            // save-failed toast and null, and the segments are then left in place.
            if (file != null) {
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), MainActivity.this.getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
                    return null;
                }

                if (fos != null) {
                    try {
                        for (int i = 0; i < mTmpFilePath.size(); i++) {
                            File tmpFile = new File(mTmpFilePath.get(i));
                            FileInputStream fis = new FileInputStream(tmpFile);
                            byte[] buffer = new byte[fis.available()];
                            int size = buffer.length;
                            if (i == 0) {
                                while (fis.read(buffer) > 0) {
                                    fos.write(buffer, 0, size);
                                }
                            } else {
                                // Skip the file header of every segment after the first
                                while (fis.read(buffer) > 0) {
                                    // path always ends in .amr here, so each later buffer is
                                    // written from offset 9. The 5-byte branch applies only to
                                    // other extensions. A buffer of 9 bytes or fewer writes
                                    // nothing.
                                    if (isAmr(path)) {
                                        if (buffer.length > 9) {
                                            fos.write(buffer, 9, size - 9);
                                        }
                                    } else {
                                        if (buffer.length > 5) {
                                            fos.write(buffer, 5, size - 5);
                                        }
                                    }
                                }
                            }
                            fis.close();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), MainActivity.this.getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
                        return null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), MainActivity.this.getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
                        return null;
                    }
                    if (fos != null) {
                        try {
                            fos.flush();
                            fos.close();
                        } catch (IOException e) {
                            Toast.makeText(getApplicationContext(), MainActivity.this.getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
        // After writing, the segments are deleted and the list emptied before the output path is
        // returned.
        deleteAllFileByPathList(mTmpFilePath);
        return path;
    }

    /**
     * Deletes each listed file that still exists, then clears the given list in place. The
     * caller's own list object is the one emptied.
     */
    private void deleteAllFileByPathList(List<String> mTmpFilePath) {
        for (String s : mTmpFilePath) {
            File file = new File(s);
            if (file.exists()) {
                file.delete();
            }
        }
        mTmpFilePath.clear();
    }

    /**
     * True when the last three characters are exactly amr. The test is case-sensitive, so a .AMR
     * name gives false.
     */
    private boolean isAmr(String fileName) {
        return fileName.substring(fileName.length() - 3, fileName.length()).equals("amr");
    }

    /**
     * Creates at most one sampling thread while thread is set. Later calls do nothing, and a pause
     * only clears isListening, so the same loop idles and picks up again on resume. Samples arrive
     * about every 100 ms, roughly ten per second.
     */
    private void startListenAudio() {
        if (thread == null) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (isThreadRun) {
                        try {
                            if (isListening) {
                                volume = mRecorder.getMaxAmplitude();
                                if (volume > 0 && volume < 1000000) {
                                    // Only amplitudes strictly between 0 and 1,000,000 are used,
                                    // converted as 20*log10(amplitude). Example: amplitude 1000
                                    // gives 60 dB, and with a +5 offset currentValue becomes 65. A
                                    // zero amplitude is skipped, which avoids log10 of 0.
                                    World.setDbCount(20 * (float) Math.log10(volume));
                                    currentValue = World.dbCount + calibrateValue;
                                    soundDiscView.refresh();
                                    // The spectrum gets the reading scaled over 120 dB and the
                                    // sample count divided by 10, plus 1. Example: 60 dB gives
                                    // 0.5, and 25 samples give 25/10 + 1 = 3.
                                    mySpectrumView.update(currentValue / 120.0f, (refreshValueTimes / 10) + 1);
                                    // Sum and count are updated before refreshThreeValue, so the
                                    // average it computes already includes this sample.
                                    sumValue = sumValue + currentValue;
                                    refreshValueTimes = refreshValueTimes + 1;
                                    refreshThreeValue(currentValue);
                                }
                            }
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            isListening = false;
                        }
                    }
                }
            });
            thread.start();

        }
    }

    /**
     * Updates min, max and average for one sample, then posts an empty message so the main-thread
     * handler redraws. While minValue is 0, the sample seeds all three values. Example: with the
     * count starting at 0, samples 60, 50 and 70 leave min 50, max 70 and avg 60.
     */
    private void refreshThreeValue(float value) {
        if (minValue == 0) {
            minValue = value;
            avgValue = value;
            maxValue = value;
        } else {
            if (value < minValue) {
                minValue = value;
            }
            if (value > maxValue) {
                maxValue = value;
            }
            // Since refreshValueTimes is at least 1 by this point, the division never divides by
            // zero.
            avgValue = sumValue / refreshValueTimes;
        }
        handler.sendEmptyMessage(0);
    }


    /**
     * Points the recorder at the segment file and starts it. Only on success does the sampling
     * thread get started and the chronometer run. A false return or any exception produces a
     * start-failure toast.
     */
    public void startRecord(File mRecAudioFile) {
        try {
            mRecorder.setMyRecAudioFile(mRecAudioFile);
            if (mRecorder.startRecorder()) {
                startListenAudio();
                onRecordStart();
            } else {
                Toast.makeText(MainActivity.this, MainActivity.this.getString(R.string.start_fail),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(MainActivity.this, MainActivity.this.getString(R.string.start_fail_reason),
                    Toast.LENGTH_SHORT).show();
            e.printStackTrace();

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Gives PromotionSDK the chance to show its startup dialog each time the activity becomes
        // visible.
        PromotionSDK.createStartUpDialog(this);
    }

    /**
     * Re-acquires the wake lock when the isScreenOn preference (default true) is set, pairing with
     * the release in onPause. If the promotion exit ad has already been shown, it leaves through
     * PromotionSDK's exit flow.
     */
    @Override
    protected void onResume() {
        super.onResume();
        PromotionSDK.onResume(this);

        if (mAd != null) {
            mAd.resume(this);
        }

        if (sharedPreferences != null) {
            if (sharedPreferences.getBoolean("isScreenOn", true)) {
                if (wakeLock != null) {
                    wakeLock.acquire();
                }

            }
        }

        MobclickAgent.onResume(this);

        if(PromotionSDK.isExitAdShowed()){
            PromotionSDK.exitWithProgress(this);
        }
    }

    /**
     * Starts or resumes measurement. It posts the recording notification, swaps the start and
     * pause buttons, sets isListening and records into segment temp<fileNumber>.amr. It does nothing
     * until the notification manager and the three buttons exist, which is why Start calls the
     * permission check only after initViews.
     */
    private void resumeListener() {
        isExit = false;
        if (mNotificationManager != null && startImg != null && pauseImg != null && saveImg != null) {
            Bitmap picture = BitmapFactory.decodeResource(getResources(), R.mipmap.logo2);
            NotificationUtil.showNotification(this, new Intent(this, MainActivity.class), this.getString(R.string.app_name), getString(R.string.notification_recording), R.mipmap.noti_icon, picture, NOTIFICATION_ID, mNotificationManager);
            picture.recycle();
            startImg.setVisibility(View.GONE);
            pauseImg.setVisibility(View.VISIBLE);
            isListening = true;
            // createFile may return null. In that case no segment is recorded, and a long
            // toast reports the failure.
            File tmpFile = createFile("temp" + fileNumber + ".amr");
            if (tmpFile != null) {
                // The path is added to the list before recording starts, so SaveFile and the
                // cleanup paths see it even if starting then fails.
                mTmpFilePath.add(tmpFile.getAbsolutePath());
                mRecorder.delete();
                startRecord(tmpFile);
                if (isStart) {
                    isStart = false;
                    // Set only on the first resume of a session, so later pauses and resumes keep
                    // the original start.
                    startTime = System.currentTimeMillis();
                    saveImg.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(getApplicationContext(), MainActivity.this.getString(R.string.create_file_fail), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Stops measurement. It swaps the buttons, cancels any alarm vibration, clears isListening so
     * the sampling loop idles, releases the recorder and freezes the chronometer. Statistics and
     * the segment list are kept for a later resume or save.
     */
    private void pauseListener() {
        pauseImg.setVisibility(View.GONE);
        startImg.setVisibility(View.VISIBLE);
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
        isListening = false;
        mRecorder.delete();
        onRecordPause();
    }

    /**
     * Releases the wake lock when the isScreenOn preference is set. The rewarded ad is paused
     * before super.onPause.
     */
    @Override
    protected void onPause() {
        if (mAd != null) {
            mAd.pause(this);
        }
        super.onPause();
        if (sharedPreferences != null) {
            if (sharedPreferences.getBoolean("isScreenOn", true)) {
                wakeLock.release();
            }
        }
        MobclickAgent.onPause(this);
    }

    /**
     * Tears down in this order: the gift animation, all notifications, the temporary segments and
     * the rewarded ad. It then stops the sampling thread by clearing isThreadRun, persists
     * calibrateValue and releases the sound pool, the recorder and the vibrator. Segments that
     * were not saved are deleted here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (switchView != null) {
            switchView.stop();
        }
        try {
            if (mNotificationManager != null) {
                mNotificationManager.cancelAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mTmpFilePath != null) {
            deleteAllFileByPathList(mTmpFilePath);
        }

        if (mAd != null) {
            mAd.destroy(this);
        }

        if (thread != null) {
            isThreadRun = false;
            thread = null;
        }

        if (sharedPreferences != null) {
            // calibrateValue is written to preferences only here, so Start on the next launch
            // reads the value left by the last destroy.
            sharedPreferences.edit().putFloat("calibrateValue", calibrateValue).apply();
        }

        if (soundPool != null) {
            soundPool.release();
        }

        if (mRecorder != null) {
            mRecorder.delete();
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
        PromotionSDK.onDes();
    }

    /**
     * Closes the drawer if it is open. Otherwise it saves the theme flag in its flipped form,
     * which initViews inverts back, and leaves through PromotionSDK's rate-and-exit flow.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout mDrawerLayout = findViewById(R.id.drawer_layout);
        if (mDrawerLayout != null) {
            if (mDrawerLayout.isDrawerOpen(Gravity.START | Gravity.LEFT)) {
                mDrawerLayout.closeDrawer(Gravity.START | Gravity.LEFT);
            } else {
                sharedPreferences.edit().putBoolean("isLight", isLight).apply();
                PromotionSDK.exitWithRate(this);
            }
        } else {
            sharedPreferences.edit().putBoolean("isLight", isLight).apply();
            PromotionSDK.exitWithRate(this);
        }
    }

    /**
     * The gift item shows only when Google Play is installed and the promotion list is non-empty.
     * onAppInfoLoaded invalidates the menu so this runs again once the list arrives.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        MenuItem gift = menu.findItem(R.id.ml_menu_gift);
        if (PromotionSDK.isInstallGooglePlay(this)) {
            if (!PromotionSDK.isAdEmpty()) {
                gift.setVisible(true);
                PromotionSDK.setupToolbarGift(this, gift, switchView);
            } else {
                gift.setVisible(false);
            }
        } else {
            gift.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Picks the refresh icon for the theme on screen: icon_refresh while isLight is false, that
     * is, while the light theme shows. A missing item is caught and logged.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            MenuItem refreshItem = menu.findItem(R.id.action_refresh);
            if (!isLight) {
                refreshItem.setIcon(R.mipmap.icon_refresh);
            } else {
                refreshItem.setIcon(R.mipmap.icon_refresh_black);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Refresh is ignored on fast double taps. Otherwise it stops listening, discards all segments
     * and zeroes the dial, the digit rows and the statistics, then immediately starts a fresh
     * session through resumeListener.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_refresh && !ButtonUtils.isFastDoubleClick()) {
            pauseListener();
            mySpectrumView.reset();
            onRecordReset();
            deleteAllFileByPathList(mTmpFilePath);
            mTmpFilePath.clear();
            fileNumber = 0;

            soundDiscView.setZero();
            currentLayout.removeAllViews();
            minLayout.removeAllViews();
            avgLayout.removeAllViews();
            maxLayout.removeAllViews();

            try {
                RelativeLayout.LayoutParams mP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mP.addRule(RelativeLayout.CENTER_IN_PARENT);
                // Shows 00 in every digit row. The avg row passes the '0' character directly,
                // which draws the same images.
                for (int i = 0; i < 2; i++) {
                    mP.setMargins(0, 0, 0, 0);
                    currentLayout.setLayoutParams(mP);
                    currentLayout.addView(getTimerImageForCurrent("00".charAt(i), false));
                }
                for (int i = 0; i < 2; i++) {
                    minLayout.addView(getTimerImage("00".charAt(i)));
                }
                for (int i = 0; i < 2; i++) {
                    maxLayout.addView(getTimerImage("00".charAt(i)));
                }
                for (int i = 0; i < 2; i++) {
                    avgLayout.addView(getTimerImage('0'));
                }
            } catch (Exception e) {
            }
            // Drawing errors above are swallowed without a relaunch. The statistics restart from
            // zero, and the new session records into temp0.amr because fileNumber was reset.
            resetStatistics();
            resumeListener();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every item closes the drawer afterwards and returns true. Calibrate saves the current offset
     * for Cancel and swaps the spectrum for the calibration panel. Settings and history may show
     * an interstitial right after their activity starts. Settings receives isLight in its flipped
     * form.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_calibrate) {
            tempCalibrateValue = calibrateValue;
            mySpectrumView.setVisibility(View.GONE);
            calibrateLayout.setVisibility(View.VISIBLE);
        } else if (id == R.id.nav_setting) {
            Intent intent = new Intent(this, SettingActivity.class);
            intent.putExtra("isLight", isLight);
            startActivity(intent);
            if (!PromotionSDK.isRemoveAds(this)) {
                AdHelper.getInstance().showInterstitialAd();
            }
        } else if (id == R.id.nav_rate) {
            PromotionSDK.goToRate(this);
        } else if (id == R.id.nav_about) {
            showAboutDialog();
        } else if (id == R.id.nav_history) {
            startActivity(new Intent(this, HistoryActivity.class));
            if (!PromotionSDK.isRemoveAds(this)) {
                AdHelper.getInstance().showInterstitialAd();
            }
        } else if (id == R.id.nva_remove_ad) {
            ShowVideoAD();
        } else if (id == R.id.nva_privacy) {
            startActivity(new Intent(this, PrivacyActivity.class));
        } else if (id == R.id.nav_recommend) {
            startActivity(new Intent(this, GiftActivity.class));
        }

        DrawerLayout mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerLayout.closeDrawer(Gravity.START | Gravity.LEFT);
        return true;
    }

    /**
     * Opens the rewarded remove-ads dialog. On success the remove-ad drawer item is hidden, and
     * the banner container is hidden and emptied.
     */
    private void ShowVideoAD() {
        AdHelper.getInstance().showPromotionRemoveAdsDialog(this, new OnRewardVideoCallBack() {
            @Override
            public void onSuccessRemoveVideo() {
                if (mNavigationView != null) {
                    mNavigationView.getMenu().findItem(R.id.nva_remove_ad).setVisible(false);
                }
                if (adContainer != null) {
                    adContainer.setVisibility(View.GONE);
                    adContainer.removeAllViews();
                }
            }
        });
    }

    /**
     * Picks the about layout for the theme on screen: about_layout_light while isLight is false.
     * The single button just dismisses the dialog.
     */
    private void showAboutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(this.getString(R.string.about));
        if (!isLight) {
            builder.setView(R.layout.about_layout_light);
        } else {
            builder.setView(R.layout.about_layout);
        }
        builder.setNegativeButton(this.getString(R.string.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Maps one digit character to a small digit image for the min, avg and max rows. It uses the
     * plain images while isLight is false and the black ones otherwise. Any other character, such
     * as the minus sign of a negative reading, leaves the ImageView without an image.
     */
    private ImageView getTimerImage(char digit) {
        ImageView img = new ImageView(this);
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        switch (digit) {
            case '1':
                if (!isLight) {
                    img.setImageResource(R.mipmap.icon_number_min_1);
                } else {
                    img.setImageResource(R.mipmap.icon_number_min_black_1);
                }
                break;
            case '2':
                if (!isLight) {
                    img.setImageResource(R.mipmap.icon_number_min_2);
                } else {
                    img.setImageResource(R.mipmap.icon_number_min_black_2);
                }
                break;
            case '3':
                if (!isLight) {
                    img.setImageResource(R.mipmap.icon_number_min_3);
                } else {
                    img.setImageResource(R.mipmap.icon_number_min_black_3);
                }
                break;
            case '4':
                if (!isLight) {
                    img.setImageResource(R.mipmap.icon_number_min_4);
                } else {
                    img.setImageResource(R.mipmap.icon_number_min_black_4);
                }
                break;
            case '5':
                if (!isLight) {
                    img.setImageResource(R.mipmap.icon_number_min_5);
                } else {
                    img.setImageResource(R.mipmap.icon_number_min_black_5);
                }
                break;
            case '6':
                if (!isLight) {
                    img.setImageResource(R.mipmap.icon_number_min_6);
                } else {
                    img.setImageResource(R.mipmap.icon_number_min_black_6);
                }
                break;
            case '7':
                if (!isLight) {
                    img.setImageResource(R.mipmap.icon_number_min_7);
                } else {
                    img.setImageResource(R.mipmap.icon_number_min_black_7);
                }
                break;
            case '8':
                if (!isLight) {
                    img.setImageResource(R.mipmap.icon_number_min_8);
                } else {
                    img.setImageResource(R.mipmap.icon_number_min_black_8);
                }
                break;
            case '9':
                if (!isLight) {
                    img.setImageResource(R.mipmap.icon_number_min_9);
                } else {
                    img.setImageResource(R.mipmap.icon_number_min_black_9);
                }
                break;
            case '0':
                if (!isLight) {
                    img.setImageResource(R.mipmap.icon_number_min_0);
                } else {
                    img.setImageResource(R.mipmap.icon_number_min_black_0);
                }
                break;
        }
        img.setLayoutParams(p);
        return img;
    }

    /**
     * Uses the same mapping for the current-reading row, with sizes taken from the screen width.
     * Three digits get width/14 by width/11, otherwise width/12 by width/9. Example: a 1080 px
     * screen gives 77x98 for three digits and 90x120 for two. Returns null if an OutOfMemoryError
     * is thrown.
     */
    private ImageView getTimerImageForCurrent(char digit, boolean isThree) {
        try {
            ImageView img = new ImageView(this);

            ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(isThree ? DeviceUtil.getScreenWidth(this) / 14 : DeviceUtil.getScreenWidth(this) / 12,
                    isThree ? DeviceUtil.getScreenWidth(this) / 11 : DeviceUtil.getScreenWidth(this) / 9);
            switch (digit) {
                case '1':
                    if (!isLight) {
                        img.setImageResource(R.mipmap.icon_number_1);
                    } else {
                        img.setImageResource(R.mipmap.icon_number_black_1);
                    }
                    break;
                case '2':
                    if (!isLight) {
                        img.setImageResource(R.mipmap.icon_number_2);
                    } else {
                        img.setImageResource(R.mipmap.icon_number_black_2);
                    }
                    break;
                case '3':
                    if (!isLight) {
                        img.setImageResource(R.mipmap.icon_number_3);
                    } else {
                        img.setImageResource(R.mipmap.icon_number_black_3);
                    }
                    break;
                case '4':
                    if (!isLight) {
                        img.setImageResource(R.mipmap.icon_number_4);
                    } else {
                        img.setImageResource(R.mipmap.icon_number_black_4);
                    }
                    break;
                case '5':
                    if (!isLight) {
                        img.setImageResource(R.mipmap.icon_number_5);
                    } else {
                        img.setImageResource(R.mipmap.icon_number_black_5);
                    }
                    break;
                case '6':
                    if (!isLight) {
                        img.setImageResource(R.mipmap.icon_number_6);
                    } else {
                        img.setImageResource(R.mipmap.icon_number_black_6);
                    }
                    break;
                case '7':
                    if (!isLight) {
                        img.setImageResource(R.mipmap.icon_number_7);
                    } else {
                        img.setImageResource(R.mipmap.icon_number_black_7);
                    }
                    break;
                case '8':
                    if (!isLight) {
                        img.setImageResource(R.mipmap.icon_number_8);
                    } else {
                        img.setImageResource(R.mipmap.icon_number_black_8);
                    }
                    break;
                case '9':
                    if (!isLight) {
                        img.setImageResource(R.mipmap.icon_number_9);
                    } else {
                        img.setImageResource(R.mipmap.icon_number_black_9);
                    }
                    break;
                case '0':
                    if (!isLight) {
                        img.setImageResource(R.mipmap.icon_number_0);
                    } else {
                        img.setImageResource(R.mipmap.icon_number_black_0);
                    }
                    break;
            }
            img.setLayoutParams(p);
            return img;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Continues the displayed time from where it paused by setting the base recordingTime ms in
     * the past. Example: paused at 12 s, a resume sets the base 12000 ms before now, so it shows
     * 00:12 and keeps counting.
     */
    public void onRecordStart() {
        chronometer.setBase(SystemClock.elapsedRealtime() - recordingTime);
        chronometer.start();
    }

    /**
     * Stops the display and stores the elapsed time so that onRecordStart can continue from it.
     */
    public void onRecordPause() {
        chronometer.stop();
        recordingTime = SystemClock.elapsedRealtime() - chronometer.getBase();
    }

    /**
     * Zeroes the accumulated time, rebases the display to 00:00, hides the save button and marks
     * the next resume as a new session start.
     */
    public void onRecordReset() {
        isStart = true;
        recordingTime = 0L;
        chronometer.setBase(SystemClock.elapsedRealtime());
        saveImg.setVisibility(View.INVISIBLE);
    }

    /**
     * Chronometer time in ms accumulated across pauses, reset only by onRecordReset.
     */
    private long recordingTime = 0L;

    /**
     * Callback for the load started in onCreate. It stores the list, rebuilds the options menu so
     * the gift item can appear, and sets up the toolbar gift switch.
     */
    @Override
    public void onAppInfoLoaded(ArrayList<GiftEntity> appInfoList) {
        PromotionSDK.InitAppInfoList(appInfoList);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            invalidateOptionsMenu();
        }

        PromotionSDK.setupToolbarGift(this, switchView);


    }

    //退出监听回调
    @Override
    public void ExitListener() {
        // Marks the exit, then shows the interstitial if it is loaded; otherwise it finishes the
        // activity.
        isExit = true;
        if (googleInterstitialAd != null && googleInterstitialAd.isLoaded()) {
            googleInterstitialAd.show();
        } else {
            finish();
        }
    }

    /**
     * 设置状态栏可见或隐藏
     */
    public void setStatusBarVisible(Activity activity, boolean visible) {
        // Clears or sets FLAG_FULLSCREEN on the given activity's window. onCreate calls it with
        // true on notch screens.
        if (visible) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    //判断是否退出
    boolean isExit = false;

    /**
     * 判断底部是否显示虚拟导航键
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public boolean hasNavBar(Context context) {
        // Reads the framework's config_showNavigationBar boolean. When it is present, the
        // qemu.hw.mainkeys system property can override it: "1" means no bar, "0" means a bar, and
        // anything else keeps the resource value. Without that resource, a device lacking a
        // permanent menu key is taken to have a navigation bar.
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId != 0) {
            boolean hasNav = res.getBoolean(resourceId);
            // check override flag
            String sNavBarOverride = getNavBarOverride();
            if ("1".equals(sNavBarOverride)) {
                hasNav = false;
            } else if ("0".equals(sNavBarOverride)) {
                hasNav = true;
            }
            return hasNav;
        } else { // fallback
            return !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
    }

    /**
     * Reads the property through reflection on the hidden SystemProperties.get method on API 19
     * and up. Any failure, or an older API, gives null, which means no override.
     */
    private String getNavBarOverride() {
        String sNavBarOverride = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Class c = Class.forName("android.os.SystemProperties");
                Method m = c.getDeclaredMethod("get", String.class);
                m.setAccessible(true);
                sNavBarOverride = (String) m.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable e) {
                sNavBarOverride = null;
            }
        }
        return sNavBarOverride;
    }

}
