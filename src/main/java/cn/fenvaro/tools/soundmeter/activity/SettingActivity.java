/*
 * Settings screen that reads its flags from the inherited sharedPreferences in onCreate, binds the
 * views in initViews, then lets onClick flip each flag, write it back with apply and update the
 * matching widget. The warning, vibrate and voice flags depend on each other: changing vibrate or
 * voice recomputes warning as vibrate-or-voice, and setIsEnableWarning enables or greys the
 * dependent rows to match. The threshold dialog holds its choice in index, and setWarningValue
 * stores both that position and the matching decibel value. The activity also loads a promotion
 * app list through PromotionSDK, fills the gift view in onAppInfoLoaded and stops it in onDestroy.
 */
package cn.fenvaro.tools.soundmeter.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import cn.fenvaro.tools.soundmeter.R;
import cn.fenvaro.tools.soundmeter.app.BaseActivity;

import java.util.ArrayList;

import net.fenvaro.android.xmlparser.GiftEntity;
import net.fenvaro.android.xmlparser.LoadAppInfoListener;
import net.fenvaro.android.xmlparser.PromotionSDK;
import net.fenvaro.android.xmlparser.view.GiftSwitchView;

public class SettingActivity extends BaseActivity implements LoadAppInfoListener {
    private RelativeLayout screenLayout;
    private RelativeLayout mediaLayout;
    private RelativeLayout vibrateLayout;
    private ImageView backImg;
    private CheckBox checkBox;
    private CheckBox mediaCheckBox;

    TextView vibrateValueTv;
    private boolean isScreenOn;
    private boolean isMedia;
    private boolean isLight;

    private boolean isEnableWarning;
    private boolean isEnableVibrate;
    private boolean isEnableVoice;
    private RelativeLayout enableWarningLayout;
    private TextView enableWarningSubTextView;
    private CheckBox enableWarningCheckBox;
    private TextView selectWarningValueTextView;
    private TextView selectWarningValueSubTextView;
    private RelativeLayout enableVibrateLayout;
    private TextView enableVibrateTextView;
    private TextView enableVibrateSubTextView;
    private Switch enableVibrateSwitch;
    private RelativeLayout enableVoiceLayout;
    private TextView enableVoiceTextView;
    private TextView enableVoiceSubTextView;
    private Switch enableVoiceSwitch;
    private GiftSwitchView iv_gift_cover;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is passed in twice and implements LoadAppInfoListener; onAppInfoLoaded is
        // where the loaded list arrives.
        PromotionSDK.init(this, this, "V2/ToolAppList.xml");
        PromotionSDK.startAppInfoLoadTask(this);
        // The layout must be set before initViews, because every findViewById there searches this
        // content view.
        setContentView(R.layout.acticity_setting);

        // The window colour setters used here exist only from Lollipop, so older devices keep
        // their default bars.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            getWindow().setNavigationBarColor(Color.parseColor("#f2f2f2"));
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }

        // Defaults when nothing is stored: screen-on true and media false.
        isScreenOn=sharedPreferences.getBoolean("isScreenOn",true);
        isMedia=sharedPreferences.getBoolean("isMedia",false);
        // Comes from the launching intent rather than from preferences, and defaults to true.
        isLight =getIntent().getBooleanExtra("isLight",true);

        // Defaults: warning off, vibrate on, voice off. So the first enable of warning already has
        // an output selected.
        isEnableWarning = sharedPreferences.getBoolean("isEnableWarning",false);
        isEnableVibrate = sharedPreferences.getBoolean("isEnableVibrate",true);
        isEnableVoice = sharedPreferences.getBoolean("isEnableVoice",false);

        // Runs after the flags above are loaded, because initViews sets the checkboxes and row
        // states from them.
        initViews();
    }



    private void initViews() {
        iv_gift_cover = findViewById(R.id.iv_gift_cover);
        backImg = findViewById(R.id.setting_back_img);
        screenLayout = findViewById(R.id.setting_screen_layout);
        checkBox = findViewById(R.id.setting_checkbox);
        mediaLayout = findViewById(R.id.media_screen_layout);
        mediaCheckBox = findViewById(R.id.media_checkbox);
        vibrateLayout = findViewById(R.id.setting_vibrate_layout);
        vibrateValueTv = findViewById(R.id.setting_vibrate_value);

        selectWarningValueTextView = findViewById(R.id.setting_vibrate_title_tv);
        selectWarningValueSubTextView = findViewById(R.id.setting_vibrate_sub_tv);

        enableWarningLayout = findViewById(R.id.setting_enable_warning_layout);
        enableWarningSubTextView = findViewById(R.id.setting_enable_warning_sub_tv);
        enableWarningCheckBox = findViewById(R.id.setting_enable_warning_checkbox);
        enableVibrateLayout = findViewById(R.id.rl_enable_vibrate);
        enableVibrateTextView = findViewById(R.id.tv_enable_vibrate);
        enableVibrateSubTextView = findViewById(R.id.tv_enable_vibrate_sub);
        enableVibrateSwitch = findViewById(R.id.switch_vibrate);
        enableVoiceLayout = findViewById(R.id.rl_enable_voice);
        enableVoiceTextView = findViewById(R.id.tv_enable_voice);
        enableVoiceSubTextView = findViewById(R.id.tv_enable_voice_sub);
        enableVoiceSwitch = findViewById(R.id.switch_voice);

        // The stored float becomes text and is cut at the decimal point. Example: the default 90f
        // gives "90.0", then "90", shown as "90dB".
        String value = String.valueOf(sharedPreferences.getFloat("vibrate", 90f));
        if (value.contains(".")) {
            value = value.substring(0, value.indexOf("."));
        }
        vibrateValueTv.setText(value + "dB");
        // The default 7 is the position of "90dB" in the dialog list, so the preselected item
        // matches the default threshold of 90.
        index = sharedPreferences.getInt("index", 7);

        checkBox.setChecked(isScreenOn);
        mediaCheckBox.setChecked(isMedia);
        enableWarningCheckBox.setChecked(isEnableWarning);
        // Applied once here so the dependent rows start enabled or greyed to match the stored
        // warning flag.
        setIsEnableWarning(isEnableWarning);

        // Every view shares this one listener, so onClick tells them apart, first by reference and
        // then by id.
        backImg.setOnClickListener(this);
        screenLayout.setOnClickListener(this);
        mediaLayout.setOnClickListener(this);
        vibrateLayout.setOnClickListener(this);

        checkBox.setOnClickListener(this);
        mediaCheckBox.setOnClickListener(this);
        enableWarningLayout.setOnClickListener(this);
        enableWarningCheckBox.setOnClickListener(this);
        enableVibrateLayout.setOnClickListener(this);
        enableVoiceLayout.setOnClickListener(this);
        enableVibrateSwitch.setOnClickListener(this);
        enableVoiceSwitch.setOnClickListener(this);
    }

    /**
     * The if-chain handles back, screen, media and the threshold row by reference; the switch
     * handles the warning, vibrate and voice views by id. Both run on each click, but none of the
     * views in the chain has an id listed in the switch, so each click is acted on once.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v==backImg){
            finish();
        }else if(v==screenLayout){
            // The row and its checkbox flip the same flag. A tapped checkbox has already toggled
            // itself, and setChecked then brings it back in line with the stored value.
            if(isScreenOn){
                isScreenOn=false;
            }else{
                isScreenOn=true;
            }
            sharedPreferences.edit().putBoolean("isScreenOn",isScreenOn).apply();
            checkBox.setChecked(isScreenOn);
        }else if(v==mediaLayout){
            if(isMedia){
                isMedia=false;
            }else{
                isMedia=true;
            }
            sharedPreferences.edit().putBoolean("isMedia",isMedia).apply();
            mediaCheckBox.setChecked(isMedia);
        }else if(v==checkBox){
            if(isScreenOn){
                isScreenOn=false;
            }else{
                isScreenOn=true;
            }
            sharedPreferences.edit().putBoolean("isScreenOn",isScreenOn).apply();
            checkBox.setChecked(isScreenOn);
        }else if(v==mediaCheckBox){
            if(isMedia){
                isMedia=false;
            }else{
                isMedia=true;
            }
            sharedPreferences.edit().putBoolean("isMedia",isMedia).apply();
            mediaCheckBox.setChecked(isMedia);
        }else if(v==vibrateLayout){
            showSelectWarningValueDialog();
        }
        switch (v.getId()){
            case R.id.setting_enable_warning_checkbox:
            case R.id.setting_enable_warning_layout:
                // Before warning is toggled, a state with both outputs off is repaired by turning
                // vibrate on. Example: vibrate false and voice false with warning off; one click
                // gives vibrate true and warning true.
                if (!isEnableVibrate && !isEnableVoice){
                    isEnableVibrate = true;
                    sharedPreferences.edit().putBoolean("isEnableVibrate",isEnableVibrate).apply();
                }
                isEnableWarning = !isEnableWarning;
                enableWarningCheckBox.setChecked(isEnableWarning);
                sharedPreferences.edit().putBoolean("isEnableWarning",isEnableWarning).apply();
                setIsEnableWarning(isEnableWarning);
                break;
            case R.id.rl_enable_vibrate:
            case R.id.switch_vibrate:
                // Warning follows the outputs rather than being toggled. Example: vibrate true and
                // voice false; a click makes vibrate false, so warning becomes false and
                // setIsEnableWarning greys the rows.
                isEnableVibrate = !isEnableVibrate;
                enableVibrateSwitch.setChecked(isEnableVibrate);
                enableVibrateSubTextView.setText(getString(R.string.enable_vibrate));
                sharedPreferences.edit().putBoolean("isEnableVibrate",isEnableVibrate).apply();
                isEnableWarning = isEnableVibrate || isEnableVoice;
                enableWarningCheckBox.setChecked(isEnableWarning);
                setIsEnableWarning(isEnableWarning);
                sharedPreferences.edit().putBoolean("isEnableWarning",isEnableWarning).apply();
                break;
            case R.id.rl_enable_voice:
            case R.id.switch_voice:
                // Same coupling as vibrate: warning stays on while either output is on.
                isEnableVoice = !isEnableVoice;
                enableVoiceSwitch.setChecked(isEnableVoice);
                enableVoiceSubTextView.setText(getString(R.string.enable_voice));
                sharedPreferences.edit().putBoolean("isEnableVoice",isEnableVoice).apply();
                isEnableWarning = isEnableVibrate || isEnableVoice;
                enableWarningCheckBox.setChecked(isEnableWarning);
                setIsEnableWarning(isEnableWarning);
                sharedPreferences.edit().putBoolean("isEnableWarning",isEnableWarning).apply();
                break;
        }
    }
    /**
     * index is shared between the dialog and setWarningValue; initViews overwrites it from the
     * stored "index" before any dialog opens.
     */
    String[] levels;
    int index = 7;
    /**
     * Index positions match setWarningValue's cases: 0 is 20dB and 10 is 120dB, in steps of 10.
     */
    private void showSelectWarningValueDialog() {
        levels = new String[]{"20dB", "30dB", "40dB", "50dB", "60dB", "70dB", "80dB", "90dB","100dB", "110dB", "120dB"};
        // Selecting an item only updates index; nothing is persisted until the positive button.
        new AlertDialog.Builder(this).setTitle(getString(R.string.select_warning_db)).setSingleChoiceItems(levels, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                index = which;
            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(getString(R.string.dlg_ok),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Saves the position chosen last in the list, and the threshold text updates
                // immediately.
                setWarningValue(index);
                dialog.dismiss();
            }
        }).create().show();
    }
    /**
     * Maps a position to 20 + 10 × index decibels. Example: index 3 stores 50f under "vibrate" and
     * shows "50dB". An index outside 0 to 10 is still saved under "index" but leaves the threshold
     * and text unchanged.
     */
    private void setWarningValue(int index){
        sharedPreferences.edit().putInt("index",index).apply();
        switch (index){
            case 0:
                sharedPreferences.edit().putFloat("vibrate",20).apply();
                vibrateValueTv.setText("20dB");
                break;
            case 1:
                sharedPreferences.edit().putFloat("vibrate",30).apply();
                vibrateValueTv.setText("30dB");
                break;
            case 2:
                sharedPreferences.edit().putFloat("vibrate",40).apply();
                vibrateValueTv.setText("40dB");
                break;
            case 3:
                sharedPreferences.edit().putFloat("vibrate",50).apply();
                vibrateValueTv.setText("50dB");
                break;
            case 4:
                sharedPreferences.edit().putFloat("vibrate",60).apply();
                vibrateValueTv.setText("60dB");
                break;
            case 5:
                sharedPreferences.edit().putFloat("vibrate",70).apply();
                vibrateValueTv.setText("70dB");
                break;
            case 6:
                sharedPreferences.edit().putFloat("vibrate",80).apply();
                vibrateValueTv.setText("80dB");
                break;
            case 7:
                sharedPreferences.edit().putFloat("vibrate",90).apply();
                vibrateValueTv.setText("90dB");
                break;
            case 8:
                sharedPreferences.edit().putFloat("vibrate",100).apply();
                vibrateValueTv.setText("100dB");
                break;
            case 9:
                sharedPreferences.edit().putFloat("vibrate",110).apply();
                vibrateValueTv.setText("110dB");
                break;
            case 10:
                sharedPreferences.edit().putFloat("vibrate",120).apply();
                vibrateValueTv.setText("120dB");
                break;
        }
    }

    /**
     * Enables or disables the threshold, vibrate and voice rows and both switches together. It
     * swaps each title and subtitle between the enabled and greyed colours, so the widgets always
     * reflect the flag passed in.
     */
    private void setIsEnableWarning(boolean isEnableWarning) {
        enableWarningSubTextView.setText(getString(R.string.enable_warning));
        vibrateLayout.setEnabled(isEnableWarning);
        enableVibrateLayout.setEnabled(isEnableWarning);
        enableVoiceLayout.setEnabled(isEnableWarning);
        enableVibrateSwitch.setEnabled(isEnableWarning);
        enableVoiceSwitch.setEnabled(isEnableWarning);
        selectWarningValueTextView.setTextColor(ContextCompat.getColor(this,
                isEnableWarning? R.color.setting_text_enable_color : R.color.setting_sub_text_enable_color));
        selectWarningValueSubTextView.setTextColor(ContextCompat.getColor(this,
                isEnableWarning? R.color.setting_sub_text_enable_color: R.color.setting_sub_text_disable_color));
        enableVibrateTextView.setTextColor(ContextCompat.getColor(this,
                isEnableWarning?  R.color.setting_text_enable_color : R.color.setting_sub_text_enable_color));
        enableVibrateSubTextView.setTextColor(ContextCompat.getColor(this,
                isEnableWarning? R.color.setting_sub_text_enable_color: R.color.setting_sub_text_disable_color));
        // The negated test with swapped branches gives the same colours as the vibrate row above.
        enableVoiceTextView.setTextColor(ContextCompat.getColor(this,
                !isEnableWarning? R.color.setting_sub_text_enable_color : R.color.setting_text_enable_color));
        enableVoiceSubTextView.setTextColor(ContextCompat.getColor(this,
                !isEnableWarning? R.color.setting_sub_text_disable_color: R.color.setting_sub_text_enable_color));
        // A switch shows as checked only while warning is on. Example: warning false and vibrate
        // true leaves the switch unchecked while isEnableVibrate stays true in memory and
        // preferences, so turning warning back on restores it.
        enableVibrateSwitch.setChecked(isEnableWarning && isEnableVibrate);
        enableVoiceSwitch.setChecked(isEnableWarning && isEnableVoice);
        enableVibrateSubTextView.setText(getString(R.string.enable_vibrate));
        enableVoiceSubTextView.setText(getString(R.string.enable_voice));

    }


    /**
     * findViewById returns null when the id is absent from the layout, hence the guard before
     * stopping the gift view.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(iv_gift_cover!=null) {
            iv_gift_cover.stop();
        }
    }

    /**
     * Hands the loaded list to PromotionSDK first, then rebuilds the options menu (API 11 and up)
     * and sets up the toolbar gift in iv_gift_cover.
     */
    @Override
    public void onAppInfoLoaded(ArrayList<GiftEntity> arrayList) {
        PromotionSDK.InitAppInfoList(arrayList);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            invalidateOptionsMenu();
        }
        PromotionSDK.setupToolbarGift(this, iv_gift_cover);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
