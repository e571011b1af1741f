/*
 * Robolectric tests of the library's EU check, privacy page and splash screens. Each test sets the
 * SIM and network country on the shadowed TelephonyManager, and sometimes the default locale, then
 * builds an activity. It then advances the main looper's clock so that delayed work can run. The
 * setUp reset runs before each test and tearDown restores the locale after it. CallerSplash acts
 * as an app's own splash: a test picks its form through a static field, and goMain calls are
 * counted.
 */
package net.fenvaro.android.xmlparser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import cn.fenvaro.tools.soundmeter.TestSupport;
import net.fenvaro.android.xmlparser.dialog.OnEuListener;
import net.fenvaro.android.xmlparser.dialog.SplashDialog;
import net.fenvaro.android.xmlparser.splash.AbstractSplashActivity;
import net.fenvaro.android.xmlparser.splash.SplashActivity;
import net.fenvaro.android.xmlparser.splash.SplashParams;
import net.fenvaro.promotionsdk.R;

/** The library's privacy screen, splash screens, EU check and consent state. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreensTest {
    /**
     * Captured when JUnit creates the instance for a test, before the test changes it. tearDown
     * restores it because the EU test changes the JVM-wide default locale.
     */
    private final Locale locale = Locale.getDefault();
    private final Context app = RuntimeEnvironment.getApplication();

    /** A caller's splash: the form is chosen per test; goMain is recorded. */
    public static class CallerSplash extends AbstractSplashActivity {
        /**
         * Static because Robolectric instantiates the activity itself, so initParams can only read
         * the form from shared state. Every test that builds CallerSplash sets this field first.
         */
        static int type;
        /**
         * Counts goMain calls per instance, so a test can tell "not yet" from "more than once".
         */
        int wentMain;

        @Override
        protected SplashParams initParams() {
            // The full-screen tests set 0 and the dialog test sets 1.
            return new SplashParams.Builder().splashType(type).build();
        }

        @Override
        protected void goMain() {
            wentMain++;
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /**
     * An empty string leaves that country unknown, so the EU check moves on to its next source, as
     * the test with country("", "fr") shows.
     */
    private void country(String sim, String network) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimCountryIso(sim);
        shadowOf(tm).setNetworkCountryIso(network);
    }

    /**
     * Runs every main-looper task that falls due within ms of simulated time. idle(0) runs only
     * tasks already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static View view(DialogFragment dialog, int id) {
        return dialog.getDialog().findViewById(id);
    }

    private boolean eu() {
        final List<Boolean> answer = new ArrayList<>();
        // The answer arrives through a listener that may be posted to the main looper, so it is
        // collected into a list rather than returned.
        PromotionSDK.isEu(app, new OnEuListener() {
            @Override
            public void isEu(boolean isEu) {
                answer.add(isEu);
            }
        });
        // Lets a posted answer run before it is read. answer.get(0) throws if no answer came.
        idle(0);
        return answer.get(0);
    }

    @Test
    public void isEuTakesSimThenNetworkThenLocale() {
        // Trace: SIM "de" alone is EU. SIM "us" beats network "de", so the network is not
        // consulted. With no SIM, network "fr" decides. With neither, the default locale's country
        // decides: US is not EU, while nb_NO is expected to count.
        country("de", "");
        assertTrue(eu());
        country("us", "de");
        assertFalse(eu());
        country("", "fr");
        assertTrue(eu());
        country("", "");
        Locale.setDefault(Locale.US);
        assertFalse(eu());
        Locale.setDefault(new Locale("nb", "NO"));
        assertTrue(eu());
    }

    @Test
    public void privacyLoadsGivenOrDefaultUrl() {
        // The privacy_url extra chooses the page the WebView loads.
        Intent intent = new Intent(app, PrivacyActivity.class).putExtra("privacy_url", "http://x.example/p.txt");
        PrivacyActivity given = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
        WebView web = given.findViewById(R.id.promotion_privacy_web);
        assertEquals("http://x.example/p.txt", shadowOf(web).getLastLoadedUrl());
        PrivacyActivity plain = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        web = plain.findViewById(R.id.promotion_privacy_web);
        // Without the extra, the page falls back to the privacy text served at localhost:18089.
        assertEquals("http://localhost:18089/protocol/privacy.txt", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void splashActivityOutsideEuFinishes2500msAfterAnswer() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash dialog is added during setup, before any time passes.
        assertNotNull(splash.getFragmentManager().findFragmentByTag(SplashDialog.TAG));
        // Outside the EU the activity is still open at 2400 ms and finishing by 2600 ms, which
        // brackets the 2500 ms delay.
        idle(2400);
        assertFalse(splash.isFinishing());
        idle(200);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashActivityInsideEuFinishesOnStart() {
        country("de", "");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Inside the EU no timer finishes the activity: after 3000 ms it is still open and waiting
        // for the start button.
        idle(3000);
        assertFalse(splash.isFinishing());
        DialogFragment dialog = (DialogFragment) splash.getFragmentManager().findFragmentByTag(SplashDialog.TAG);
        assertEquals(View.VISIBLE, view(dialog, R.id.btn_start).getVisibility());
        // The privacy box is ticked before start is tapped. Tapping start then finishes the
        // activity and stores that the splash need not show again.
        view(dialog, R.id.cb_privacy).performClick();
        view(dialog, R.id.btn_start).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(PromotionSDK.isSplashShowAgain(splash));
    }

    @Test
    public void fullScreenSplashGoesMainOutsideEu() {
        CallerSplash.type = 0;
        // Robolectric plays the 2.5 s fade out at once.
        CallerSplash splash = Robolectric.buildActivity(CallerSplash.class).setup().get();
        idle(3000);
        assertEquals(1, splash.wentMain);
        // Outside the EU the consent controls stay hidden, so goMain runs from the fade alone.
        assertNotEquals(View.VISIBLE, splash.findViewById(R.id.btn_start).getVisibility());
    }

    @Test
    public void fullScreenSplashAsksConsentInsideEu() {
        country("de", "");
        CallerSplash.type = 0;
        CallerSplash splash = Robolectric.buildActivity(CallerSplash.class).setup().get();
        idle(3000);
        // Inside the EU the fade ending does not call goMain; the user's consent does.
        assertEquals(0, splash.wentMain);
        View start = splash.findViewById(R.id.btn_start);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ll_privacy).getVisibility());
        // The start button stays disabled until the privacy box is ticked.
        assertFalse(start.isEnabled());
        splash.findViewById(R.id.cb_privacy).performClick();
        start.performClick();
        assertEquals(1, splash.wentMain);
        assertFalse(PromotionSDK.isSplashShowAgain(splash));
    }

    @Test
    public void fullScreenSplashStartedBeforeTheFadeEndsGoesMainOnce() {
        // Frames wait for the clock, so the fade is still running when start is tapped
        ShadowChoreographer.setPaused(true);
        country("de", "");
        CallerSplash.type = 0;
        CallerSplash splash = Robolectric.buildActivity(CallerSplash.class).setup().get();
        idle(100);
        splash.findViewById(R.id.cb_privacy).performClick();
        splash.findViewById(R.id.btn_start).performClick();
        // The top image's fade animation is read back so the test can end it by hand while
        // choreographer frames are paused.
        Animation fade = splash.findViewById(R.id.iv_splash_top).getAnimation();
        assertFalse(fade.hasEnded());
        // Feeding the animation its start time plus 2500 ms ends it. A count of 1 after both the
        // tap and the fade's end shows that the two paths do not each call goMain.
        fade.getTransformation(fade.getStartTime() + 2500, new Transformation());
        assertTrue(fade.hasEnded());
        assertEquals(1, splash.wentMain);
    }

    @Test
    public void dialogSplashShowsContentInsideEuOnly() {
        CallerSplash.type = 1;
        CallerSplash outside = Robolectric.buildActivity(CallerSplash.class).setup().get();
        // Form 1 outside the EU goes to main as soon as posted work runs, with no delay.
        idle(0);
        assertEquals(1, outside.wentMain);
        country("de", "");
        CallerSplash inside = Robolectric.buildActivity(CallerSplash.class).setup().get();
        idle(0);
        assertEquals(0, inside.wentMain);
        // Inside the EU the dialog form shows its content layout and waits instead of going to
        // main.
        assertEquals(View.VISIBLE, inside.findViewById(R.id.ll_content_layout).getVisibility());
    }

    @Test
    public void showSplashDialogKeepsOnlyFirstTimeRule() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Turns on the first-time rule before either showSplashDialog call.
        PromotionSDK.setSplashOnFirstTime(activity, true);
        PromotionSDK.showSplashDialog(activity, 0, true, true, true, true, true, true, null);
        // Fragment commits are asynchronous, so pending transactions are run before looking up the
        // tag.
        activity.getFragmentManager().executePendingTransactions();
        // With the rule on, a call whose third argument is true adds no dialog, while the next
        // call with false adds one.
        assertNull(activity.getFragmentManager().findFragmentByTag(SplashDialog.TAG));
        PromotionSDK.showSplashDialog(activity, 0, false, true, true, true, true, true, null);
        activity.getFragmentManager().executePendingTransactions();
        assertNotNull(activity.getFragmentManager().findFragmentByTag(SplashDialog.TAG));
    }
}
