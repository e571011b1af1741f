/*
 * Shows a splash screen, either full screen with a fade-in or as a centred dialog, then hands off
 * to the subclass's goMain. If the SDK reports an EU user while its show-again flag is set, the
 * user is first held on a consent checkbox and start button. onCreate reads a SplashParams from
 * the subclass, picks the theme, layout and colours, and starts PromotionSDK.isEu with this
 * activity as the callback. The fade's end listener and the isEu callback may fire in either
 * order, so both check the controls' visibility and the show-again flag before acting. Subclasses
 * supply initParams and goMain.
 */
package net.fenvaro.android.xmlparser.splash;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.PromotionSDK;
import net.fenvaro.android.xmlparser.dialog.OnEuListener;
import net.fenvaro.promotionsdk.R;

public abstract class AbstractSplashActivity extends AppCompatActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, OnEuListener {
    public static final String SPLASH_PARAMS = "splash_params";
    public static final int SPLASH_REQUEST_CODE = 0x7;

    private RelativeLayout contentRelativeLayout;
    private LinearLayout contentLinearLayout;
    private ImageView splashTopBgImageView;
    private LinearLayout privacyLinearLayout;
    private AppCompatCheckBox privacyPolicyCheckBox;
    private TextView privacyTextView;
    private TextView privacyPolicyTextView;
    private ImageView appNameImageView;
    private Button startButton;

    /**
     * Two state specs for the checkbox tint, filled in onCreate: index 0 matches an unchecked box,
     * index 1 matches any enabled box.
     */
    private int[][] states = new int[2][];
    /**
     * Holds the last answer from PromotionSDK.isEu. It stays false until the callback arrives, so
     * a fade that ends before the answer treats the user as non-EU and goes on to goMain.
     */
    private boolean isEu;
    private SplashParams splashParams;
    /**
     * Any value other than 0 takes the dialog path in onCreate, but isEu acts only on 0 and 1.
     */
    private int type;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Params are read before super.onCreate because the theme and window size chosen from them
        // must be applied before the activity builds its views.
        splashParams = initParams();
        type = splashParams.getSplashType();

        // type 0: full screen, type 1: dialog
        if (type == 0) {
            setTheme(R.style.system_splash);
        } else {
            // The dialog type sizes the window to its content and centres it instead of applying a
            // theme.
            getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().setGravity(Gravity.CENTER);
        }

        super.onCreate(savedInstanceState);

        setContentView(type == 0
                ? R.layout.layout_splash_fullscreen : R.layout.layout_splash_dialog);
        if (type == 0) {
            // On Lollipop and later the app draws the navigation bar itself in a fixed colour and
            // lays content out behind it; on KitKat only the translucent-navigation flag is
            // available.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(0x4D212121);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }

        appNameImageView = findViewById(R.id.iv_app_name);
        privacyPolicyCheckBox = findViewById(R.id.cb_privacy);
        privacyTextView = findViewById(R.id.tv_privacy);
        privacyPolicyTextView = findViewById(R.id.tv_privacy_policy);
        startButton = findViewById(R.id.btn_start);

        appNameImageView.setVisibility(splashParams.isAppNameVisibility() ? View.VISIBLE : View.GONE);
        appNameImageView.setImageResource(splashParams.getAppNameResource());
        startButton.setBackgroundResource(splashParams.getButtonBackgroundResource());
        // The button's text colour here, and its enabled state below, follow the checkbox's
        // initial state, matching what onCheckedChanged does on later changes.
        startButton.setTextColor(privacyPolicyCheckBox.isChecked() ? splashParams.getButtonTextColor() : splashParams.getButtonDisableTextColor());

        privacyTextView.setTextColor(splashParams.getAgreeTextColor());
        // A value of -1 means unset and falls back to the SDK's colour resource, so a real colour
        // whose int equals -1 cannot be chosen here.
        privacyPolicyTextView.setTextColor(
                splashParams.getPrivacyTextColor() == -1 ? ContextCompat.getColor(this,
                        R.color.splashPrivacyTextColor) : splashParams.getPrivacyTextColor());

        states[0] = new int[]{-android.R.attr.state_checked};
        states[1] = new int[]{android.R.attr.state_enabled};

        // Both tint colours fall back to resources if either one is -1, so a caller must set both
        // to use its own. The order matches states: colors[0] pairs with the unchecked spec,
        // colors[1] with the enabled spec.
        int[] colors = splashParams.getCheckboxCheckedColor() == -1 || splashParams.getCheckBoxUnCheckedColor() == -1 ? new int[]{
                ContextCompat.getColor(this, R.color.splashCheckBoxUnCheckColor),
                ContextCompat.getColor(this, R.color.splashCheckBoxCheckColor)
        } : new int[]{
                splashParams.getCheckBoxUnCheckedColor(),
                splashParams.getCheckboxCheckedColor()
        };

        // ColorStateList uses the first spec that matches. An unchecked box matches index 0 and
        // gets the unchecked colour; a checked, enabled box fails index 0, matches index 1 and
        // gets the checked colour.
        ColorStateList colorStateList = new ColorStateList(states, colors);

        startButton.setEnabled(privacyPolicyCheckBox.isChecked());

        CompoundButtonCompat.setButtonTintList(privacyPolicyCheckBox, colorStateList);

        // Only the full-screen layout has the top image, the privacy row and the relative content
        // layout; in dialog mode these fields stay null.
        if (type == 0) {
            contentRelativeLayout = findViewById(R.id.rl_content_layout);
            splashTopBgImageView = findViewById(R.id.iv_splash_top);
            privacyLinearLayout = findViewById(R.id.ll_privacy);

            contentRelativeLayout.setBackgroundResource(splashParams.getBackgroundResource());
            splashTopBgImageView.setVisibility(splashParams.isSplashTopVisibility() ? View.VISIBLE : View.GONE);
            splashTopBgImageView.setBackgroundResource(splashParams.getSplashTopResource());

            // A 2500 ms linear fade from transparent to opaque; one instance drives both the top
            // image and the app name, so the listener belongs to that shared animation.
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(2500);
            anim.setInterpolator(new LinearInterpolator());
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The controls stay hidden while the fade runs, and the EU check starts here
                    // so its answer can arrive during the fade.
                    startButton.setVisibility(View.INVISIBLE);
                    privacyLinearLayout.setVisibility(View.INVISIBLE);
                    PromotionSDK.isEu(AbstractSplashActivity.this, AbstractSplashActivity.this);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // For an EU user who has not yet accepted, the consent controls are shown if
                    // the isEu callback has not already shown them. Every other user is sent
                    // straight on, unless the controls were shown: then start alone goes on.
                    if (isEu && PromotionSDK.isSplashShowAgain(AbstractSplashActivity.this)) {
                        if (startButton.getVisibility() != View.VISIBLE && privacyLinearLayout.getVisibility() != View.VISIBLE) {
                            animBottom();
                        }
                    } else if (startButton.getVisibility() != View.VISIBLE) {
                        // Stores the caller's first-time option with the SDK before leaving, as
                        // the start-button path in onClick also does.
                        PromotionSDK.setSplashOnFirstTime(AbstractSplashActivity.this, splashParams.isShowOnFirstTime());
                        goMain();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            splashTopBgImageView.startAnimation(anim);
            appNameImageView.startAnimation(anim);
        } else {
            // The dialog content stays hidden until isEu reports an EU user; a non-EU answer goes
            // to goMain without ever showing it.
            contentLinearLayout = findViewById(R.id.ll_content_layout);
            contentLinearLayout.setBackgroundResource(splashParams.getBackgroundResource());
            contentLinearLayout.setVisibility(View.GONE);

            // In dialog mode the check starts at once, since there is no fade to wait for.
            PromotionSDK.isEu(this, this);
        }

        privacyTextView.setOnClickListener(this);
        privacyPolicyTextView.setOnClickListener(this);
        startButton.setOnClickListener(this);
        privacyPolicyCheckBox.setOnCheckedChangeListener(this);
    }

    /**
     * Called at the very start of onCreate, before super.onCreate, so it must not depend on views
     * or the theme.
     */
    protected abstract SplashParams initParams();

    /**
     * Called when the splash is done: after start is pressed, after the fade ends for a user who
     * needs no consent, or at once for a non-EU dialog. This class never calls finish, so the
     * subclass decides whether to.
     */
    protected abstract void goMain();

    /**
     * Receives the EU answer. In full screen, an EU answer reveals the controls through
     * animBottom, whose show-again check skips users who already accepted; a non-EU answer does
     * nothing here and onAnimationEnd leaves. In dialog mode, non-EU goes straight to goMain and
     * EU shows the hidden content.
     */
    @Override
    public void isEu(boolean isEu) {
        this.isEu = isEu;
        if (this.isEu && type == 0) {
            animBottom();
        } else if (!this.isEu && type == 1) {
            goMain();
        } else if (this.isEu && type == 1) {
            // contentLinearLayout is set only in dialog mode, which is the only mode that reaches
            // this branch.
            if (contentLinearLayout != null) contentLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tapping the agree text toggles the checkbox, which in turn runs onCheckedChanged. The policy
     * text opens PrivacyActivity with the policy address under the "privacy_url" extra, and any
     * launch failure is printed and ignored. Start records the SDK flags and leaves.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_privacy) {
            privacyPolicyCheckBox.toggle();
        } else if (v.getId() == R.id.tv_privacy_policy) {
            try {
                Intent intent = new Intent(AbstractSplashActivity.this, PrivacyActivity.class);
                intent.putExtra("privacy_url", "http://policy-host.example/protocol/privacy.txt");
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.btn_start) {
            PromotionSDK.setSplashOnFirstTime(this, splashParams.isShowOnFirstTime());
            // Clearing the show-again flag makes the later checks in onAnimationEnd, animBottom
            // and onBackPressed treat consent as given.
            PromotionSDK.setSplashShowAgain(this, false);
            goMain();
        }
    }

    /**
     * Start is usable only while the agree box is checked, and its text colour switches with it.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.cb_privacy) {
            startButton.setEnabled(isChecked);
            startButton.setTextColor(isChecked ? splashParams.getButtonTextColor() : splashParams.getButtonDisableTextColor());
        }
    }

    /**
     * Back closes every activity in this task's affinity only while an EU user has not yet
     * accepted; otherwise the press has no effect, since the default handler is not called.
     */
    @Override
    public void onBackPressed() {
        if (PromotionSDK.isSplashShowAgain(this) && isEu) {
            ActivityCompat.finishAffinity(this);
        }
    }

    /**
     * Reveals the start button and privacy row with the slide-in animation. It is called from both
     * isEu and onAnimationEnd: the visibility checks let it run once, and the show-again check
     * stops it after acceptance. It is reached only in full-screen mode, where privacyLinearLayout
     * is set.
     */
    private void animBottom() {
        if (startButton.getVisibility() != View.VISIBLE && privacyLinearLayout.getVisibility() != View.VISIBLE
                && PromotionSDK.isSplashShowAgain(AbstractSplashActivity.this)) {
            startButton.setVisibility(View.VISIBLE);
            privacyLinearLayout.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(AbstractSplashActivity.this, R.anim.anim_translate);
            startButton.startAnimation(anim);
            privacyLinearLayout.startAnimation(anim);
        }
    }
}
