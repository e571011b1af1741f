/*
 * Shows a splash screen as a DialogFragment that holds back the host until the user accepts a
 * privacy policy, or until acceptance is granted automatically. newInstance stores the options as
 * arguments, onCreate reads them, and onCreateView picks a full-screen or a dialog layout by type.
 * For the full-screen type, onViewCreated starts a 2.5 s timer or an alpha animation and asks
 * PromotionSDK.isEu for a callback into this object. The timer or animation end and that callback
 * can arrive in either order; the isAnimEnd and isEu flags let whichever comes second decide
 * between showing the consent controls and accepting at once. The host hears of progress only
 * through the OnSplashDialogListener's isEu, start and onDismiss calls.
 */
package net.fenvaro.android.xmlparser.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.PromotionSDK;
import net.fenvaro.android.xmlparser.SharePareUtils;
import net.fenvaro.promotionsdk.R;

/**
 * 启动页弹窗
 */

public class SplashDialog extends DialogFragment implements DialogInterface.OnKeyListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener, OnEuListener {

    public static final String TAG = SplashDialog.class.getSimpleName();

    // 对话框类型(0：全屏启动页, 其他：对话框样式)
    private int type;
    /**
     * Copied from the arguments in onCreate; this class only writes it to preferences in
     * dismissSet and never reads it back.
     */
    private boolean isOnlyShowFirstTime;
    private boolean isTopBgVisible;
    private boolean isAppNameIconVisible;
    private boolean isTransparentStatusBar;
    private boolean isAutoDismiss;
    // 是否开启透明度动画
    private boolean isEnableAlphaAnim = true;

    /**
     * appNameImageView is bound for every type; the other two, like privacyLinearLayout, are bound
     * only when type is 0 and stay null otherwise.
     */
    private ImageView appNameImageView, splashTopImageView, launcherImageView;
    private AppCompatCheckBox privacyPolicyCheckBox;
    private TextView privacyTextView;
    private TextView privacyPolicyTextView;
    private Button startButton;
    private LinearLayout privacyLinearLayout;
    private OnSplashDialogListener onSplashDialogListener;

    // 是否接受隐私提示，默认为false
    private boolean isAccepted;
    // 是否点击启动按钮，默认为false
    private boolean isStartBtnClicked;
    // 是否欧盟用户,默认为true
    private boolean isEu = true;
    // 动画是否结束
    private boolean isAnimEnd;

    /**
     * Two state sets for the checkbox tint: "not checked" first, then "enabled". ColorStateList
     * takes the first set that matches, so an unchecked box gets the uncheck color even while
     * enabled.
     */
    private int[][] states = new int[2][];

    /**
     * Leaves out is_enable_alpha, so onCreate falls back to true and the fade-in animation stays
     * on.
     */
    public static SplashDialog newInstance(int type, boolean isOnlyShowFirstTime, boolean isTopBgVisible,
                                           boolean isAppNameIconVisible, boolean isTransparentStatusBar, boolean isAutoDismiss) {
        SplashDialog splashDialog = new SplashDialog();
        Bundle args = new Bundle();
        args.putInt("dialog_type", type);
        args.putBoolean("is_only_show_first_time", isOnlyShowFirstTime);
        args.putBoolean("top_bg_visibility", isTopBgVisible);
        args.putBoolean("app_name_icon_visibility", isAppNameIconVisible);
        args.putBoolean("is_transparent_status_bar", isTransparentStatusBar);
        args.putBoolean("is_auto_dismiss", isAutoDismiss);
        splashDialog.setArguments(args);
        return splashDialog;
    }

    /**
     * Same as the six-argument form, plus the choice between a real fade-in and a plain 3 s hold.
     */
    public static SplashDialog newInstance(int type, boolean isOnlyShowFirstTime, boolean isTopBgVisible,
                                           boolean isAppNameIconVisible, boolean isTransparentStatusBar, boolean isAutoDismiss,
                                           boolean isEnableAlphaAnim) {
        SplashDialog splashDialog = new SplashDialog();
        Bundle args = new Bundle();
        args.putInt("dialog_type", type);
        args.putBoolean("is_only_show_first_time", isOnlyShowFirstTime);
        args.putBoolean("top_bg_visibility", isTopBgVisible);
        args.putBoolean("app_name_icon_visibility", isAppNameIconVisible);
        args.putBoolean("is_transparent_status_bar", isTransparentStatusBar);
        args.putBoolean("is_auto_dismiss", isAutoDismiss);
        args.putBoolean("is_enable_alpha", isEnableAlphaAnim);
        splashDialog.setArguments(args);
        return splashDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The getBoolean defaults apply only when arguments exist but a key is missing. With no
        // arguments at all the field defaults hold, so isAutoDismiss is then false, not true.
        if (getArguments() != null) {
            type = getArguments().getInt("dialog_type", 0);
            isOnlyShowFirstTime = getArguments().getBoolean("is_only_show_first_time", false);
            isTopBgVisible = getArguments().getBoolean("top_bg_visibility", true);
            isAppNameIconVisible = getArguments().getBoolean("app_name_icon_visibility", true);
            isTransparentStatusBar = getArguments().getBoolean("is_transparent_status_bar", false);
            isAutoDismiss = getArguments().getBoolean("is_auto_dismiss", true);
            isEnableAlphaAnim = getArguments().getBoolean("is_enable_alpha", true);
        }
        // Only the full-screen type gets a custom style, and the two styles differ by whether the
        // splash closes itself.
        if (type == 0) {
            if (isAutoDismiss) {
                setStyle(DialogFragment.STYLE_NORMAL, R.style.system_dialog_FullScreen);
            } else {
                setStyle(DialogFragment.STYLE_NORMAL, R.style.system_dialog_FullScreen2);
            }
        }

        // These must be filled before onViewCreated builds the ColorStateList from them.
        states[0] = new int[]{-android.R.attr.state_checked};
        states[1] = new int[]{android.R.attr.state_enabled};
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Dialog requires window features to be requested before its content is set, so this comes
        // before any layout is inflated.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view;
        if (type == 0) {
            Window window = getDialog().getWindow();
            if (window != null) {
                if (isTransparentStatusBar) {
                    // From Lollipop on, the layout runs under a transparent status bar; on older
                    // versions, or when no transparency is asked for, the status bar is hidden
                    // with FLAG_FULLSCREEN.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        View decorView = window.getDecorView();
                        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                        decorView.setSystemUiVisibility(option);
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.setStatusBarColor(Color.TRANSPARENT);
                    } else {
                        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                } else {
                    window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
            view = inflater.inflate(R.layout.layout_splash_fullscreen, container, false);
        } else {
            view = inflater.inflate(R.layout.layout_splash_dialog, container, false);
        }
        return view;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Touching outside and pressing back must not cancel silently; back goes through onKey so
        // it counts as a refusal.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(this);

        // The colors line up with states: unchecked color for "not checked", checked color for
        // "enabled".
        ColorStateList uncheckTintList = new ColorStateList(states, new int[]{ContextCompat.getColor(getActivity(), R.color.splashCheckBoxUnCheckColor),
                ContextCompat.getColor(getActivity(), R.color.splashCheckBoxCheckColor)});

        appNameImageView = view.findViewById(R.id.iv_app_name);
        privacyPolicyCheckBox = view.findViewById(R.id.cb_privacy);
        privacyTextView = view.findViewById(R.id.tv_privacy);
        privacyPolicyTextView = view.findViewById(R.id.tv_privacy_policy);
        startButton = view.findViewById(R.id.btn_start);
        // The button starts in step with the checkbox; onCheckedChanged keeps it so, and also sets
        // the text color, which until the first change comes from the layout.
        startButton.setEnabled(privacyPolicyCheckBox.isChecked());

        CompoundButtonCompat.setButtonTintList(privacyPolicyCheckBox, uncheckTintList);

        appNameImageView.setVisibility(isAppNameIconVisible ? View.VISIBLE : View.GONE);

        privacyTextView.setOnClickListener(this);
        privacyPolicyTextView.setOnClickListener(this);
        startButton.setOnClickListener(this);
        privacyPolicyCheckBox.setOnCheckedChangeListener(this);

        if (type == 0) {
            splashTopImageView = view.findViewById(R.id.iv_splash_top);
            launcherImageView = view.findViewById(R.id.iv_launcher);
            privacyLinearLayout = view.findViewById(R.id.ll_privacy);

            splashTopImageView.setVisibility(isTopBgVisible ? View.VISIBLE : View.GONE);

            // No fade here: the consent controls stay hidden, the EU check starts at once, and a
            // 2500 ms timer stands in for the animation.
            if (!isAutoDismiss) {
                // 非自动dismiss时需要等待动画结束
                startButton.setVisibility(View.INVISIBLE);
                privacyLinearLayout.setVisibility(View.INVISIBLE);
                PromotionSDK.isEu(getActivity(), this);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isAnimEnd = true;
                        // 已判断是欧盟用户，则显示隐私弹窗，等待用户选择
                        // 未判断是欧盟用户，则直接加载广告
                        if (!isEu) {
                            isAccepted = true;
                            // isAutoDismiss is false throughout this branch, so dismissSet is the
                            // path taken here.
                            if (!isAutoDismiss) {
                                dismissSet();
                            } else {
                                dismiss();
                            }
                        }
                    }
                }, 2500);
            } else {    // 背景动画
                // With the fade off this runs from 1.0 to 1.0, so nothing visibly changes, but the
                // 3000 ms duration still serves as the wait before onAnimationEnd.
                AlphaAnimation alphaAnimation = new AlphaAnimation(isEnableAlphaAnim ? 0.0f : 1.0f, 1.0f);
                alphaAnimation.setDuration(isEnableAlphaAnim ? 2500 : 3000);
                alphaAnimation.setInterpolator(new LinearInterpolator());
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        startButton.setVisibility(View.INVISIBLE);
                        privacyLinearLayout.setVisibility(View.INVISIBLE);
                        // The EU check starts with the animation, so it runs while the views fade
                        // in.
                        PromotionSDK.isEu(getActivity(), SplashDialog.this);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isAnimEnd = true;
                        // 已判断是欧盟用户，则显示隐私弹窗，等待用户选择
                        // 未判断是欧盟用户，则直接加载广告
                        if (!isEu) {
                            isAccepted = true;
                            if (!isAutoDismiss) {
                                dismissSet();
                            } else {
                                dismiss();
                            }
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                splashTopImageView.startAnimation(alphaAnimation);
                launcherImageView.startAnimation(alphaAnimation);
                appNameImageView.startAnimation(alphaAnimation);
            }

        }
    }

    /**
     * Does nothing unless the user has accepted and a listener is set. It does not close the
     * dialog; it marks the splash as shown, saves the option to preferences and tells the
     * listener.
     */
    private void dismissSet() {
        if (isAccepted && onSplashDialogListener != null) {
            PromotionSDK.isSplashShowed = true;
            if (getActivity() != null)
                SharePareUtils.setParam(getActivity(), "is_only_show_first_time", isOnlyShowFirstTime);
            onSplashDialogListener.onDismiss();
        }
    }

    @Override
    public void isEu(boolean isEu) {
        if (onSplashDialogListener != null) {
            onSplashDialogListener.isEu(isEu);
        }

        this.isEu = isEu;
        animBottom();
    }

    @Override
    public void dismiss() {
        // The window closes only in auto mode, after a start click, or when the splash is not to
        // show again. Otherwise it stays up, but refusal still finishes the activity below.
        // Example: back pressed in non-auto mode with show-again true leaves the window open,
        // dismissSet does nothing, and the activity finishes. Any exception, such as a null
        // activity, is caught and printed.
        try {
            // 非自动dismiss的场景，当点击启动和点击事件不一定弹窗，只有是欧盟用户时才弹窗
            if (isAutoDismiss || isStartBtnClicked || !PromotionSDK.isSplashShowAgain(getActivity())) {
                // The state-loss form avoids an exception when this runs after the activity has
                // saved its state.
                super.dismissAllowingStateLoss();
            }
            dismissSet();
            if (!isAccepted) {
                getActivity().finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_privacy) {
            // Tapping the label toggles the box, which in turn calls onCheckedChanged.
            privacyPolicyCheckBox.toggle();
        } else if (v.getId() == R.id.tv_privacy_policy) {
            try {
                Intent intent = new Intent(getActivity(), PrivacyActivity.class);
                intent.putExtra("privacy_url", "http://privacy-policy.example/protocol/privacy.txt");
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.btn_start) {
            // 点击启动按钮后，下次不再弹出隐私窗口
            PromotionSDK.setSplashShowAgain(getActivity(), false);
            if (privacyPolicyCheckBox.isChecked()) {
                isAccepted = true;
                if (onSplashDialogListener != null) {
                    // Must be set before dismiss, whose gate lets the window close once start has
                    // been clicked.
                    isStartBtnClicked = true;
                    onSplashDialogListener.start();
                    if (!isAutoDismiss) {
                        dismissSet();
                    } else {
                        dismiss();
                    }
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the privacy checkbox is registered with this listener, but the id check keeps other
        // buttons out.
        if (buttonView.getId() == R.id.cb_privacy) {
            startButton.setEnabled(isChecked);
            startButton.setTextColor(ContextCompat.getColor(getActivity(), isChecked ? R.color.splashButtonTextColor : R.color.splashButtonDisableTextColor));
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back is consumed, returning true, and treated as a refusal. Any other key returns false,
        // so default handling goes on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isAccepted = false;
            dismiss();
            return true;
        }
        return false;
    }

    /**
     * Needs to be set before acceptance. Without a listener, dismissSet and the start button's
     * follow-up steps do nothing.
     */
    public void setOnSplashDialogListener(OnSplashDialogListener onSplashDialogListener) {
        this.onSplashDialogListener = onSplashDialogListener;
    }

    private void animBottom() {
        // Controls slide in only for an EU user who has not yet pressed start. The same loaded
        // animation drives both views.
        if (isEu && PromotionSDK.isSplashShowAgain(getActivity())) {
            startButton.setVisibility(View.VISIBLE);
            privacyLinearLayout.setVisibility(View.VISIBLE);
            Animation slideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_translate);
            startButton.startAnimation(slideIn);
            privacyLinearLayout.startAnimation(slideIn);
        } else {
            // If the timer or animation has already ended, acceptance is granted here: an auto
            // splash closes now, any other reports completion as its timer would have.
            if (isAnimEnd) {
                isAccepted = true;
                if (isAutoDismiss) {
                    dismiss();
                } else {
                    dismissSet();
                }
            } else {
                // The timer or animation is still running. Clearing isEu makes its end handler
                // take the accept path, which also covers an EU user who is not to see the splash
                // again.
                isEu = false;
            }
        }
    }
}
