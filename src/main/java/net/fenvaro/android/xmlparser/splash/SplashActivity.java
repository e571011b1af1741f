/*
 * Plain activity that shows the SDK's splash dialog over its own layout. It finishes when the
 * dialog's start is pressed, or 2500 ms after the EU check when no consent is needed, that is,
 * when the user is outside the EU or the show-again flag is clear.
 */
package net.fenvaro.android.xmlparser.splash;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import net.fenvaro.android.xmlparser.PromotionSDK;
import net.fenvaro.android.xmlparser.dialog.OnSplashDialogListener;
import net.fenvaro.android.xmlparser.utils.SystemUtils;
import net.fenvaro.promotionsdk.R;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtils.initSystemBar(this);
        setContentView(R.layout.activity_splash);

        PromotionSDK.showSplashDialog(this, 0, false, true,
                true, true, false, false, new OnSplashDialogListener() {
                    @Override
                    public void start() {
                        finishActivity();
                    }

                    @Override
                    public void isEu(boolean isEu) {
                        // Uses the same 2500 ms as the full-screen fade; an EU user who still owes
                        // consent is left for start() to finish.
                        if (!isEu || !PromotionSDK.isSplashShowAgain(SplashActivity.this)) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finishActivity();
                                }
                            }, 2500);
                        }
                    }

                    @Override
                    public void onDismiss() {
                    }
                });
    }

    private void finishActivity() {
        try {
            finish();
        } catch (Exception ignored) {

        }
    }

    @Override
    protected void onPause() {
        // Zero resources turn off the transition animation as this activity leaves.
        overridePendingTransition(0, 0);
        super.onPause();
    }
}
