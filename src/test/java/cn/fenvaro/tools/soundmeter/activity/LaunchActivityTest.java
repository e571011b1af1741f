/*
 * Robolectric tests of the app's consent splash and startup dialog. Each test resets the app's
 * statics first, then drives the main looper by hand through idle, so countdowns advance only when
 * a test idles. inEu sets the SIM country to "de" before an activity is built, which is how these
 * tests place the device in the EU. next pops the next started intent and returns its class name,
 * or null.
 */
package cn.fenvaro.tools.soundmeter.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import cn.fenvaro.tools.soundmeter.R;
import cn.fenvaro.tools.soundmeter.TestSupport;
import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.PromotionSDK;
import net.fenvaro.android.xmlparser.dialog.SplashDialog;
import net.fenvaro.android.xmlparser.splash.SplashActivity;

/** The launcher's consent splash, MainActivity's startup dialog and Privacy item. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    /**
     * Held in a field so tearDown can destroy whatever MainActivity a test left running.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        // Statics such as isSplashShowed and the ad helper outlive a test, so without this reset
        // one test's state would leak into the next.
        TestSupport.resetStatics();
    }

    @After
    public void tearDown() {
        if (main != null) main.pause().stop().destroy();
    }

    private static void inEu() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String next(android.app.Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void outsideEuHandsOverAfterCountdown() {
        // Outside the EU the start button is not shown, and the countdown hands over between 2000
        // ms and 3000 ms.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        idle(2000);
        assertNotEquals(View.VISIBLE, launch.findViewById(R.id.btn_start).getVisibility());
        assertNull(next(launch));
        idle(1000);
        assertEquals(MainActivity.class.getName(), next(launch));
        assertTrue(launch.isFinishing());
    }

    @Test
    public void insideEuAsksConsentOnce() {
        inEu();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        idle(3000);
        View start = launch.findViewById(R.id.btn_start);
        View box = launch.findViewById(R.id.cb_privacy);
        assertEquals(View.VISIBLE, launch.findViewById(R.id.ll_privacy).getVisibility());
        assertEquals(View.VISIBLE, start.getVisibility());
        assertNull(next(launch));
        // The start button is enabled only while the privacy box is checked, and each click on the
        // box toggles that.
        assertFalse(start.isEnabled());
        box.performClick();
        assertTrue(start.isEnabled());
        box.performClick();
        assertFalse(start.isEnabled());

        // The policy link starts PrivacyActivity with a privacy_url extra. That intent is popped
        // here, so the later check sees only the handover.
        launch.findViewById(R.id.tv_privacy_policy).performClick();
        Intent privacy = shadowOf(launch).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        assertNotNull(privacy.getStringExtra("privacy_url"));

        box.performClick();
        start.performClick();
        assertEquals(MainActivity.class.getName(), next(launch));
        assertTrue(launch.isFinishing());

        // The next launch does not ask again: no consent controls, the countdown hands over.
        LaunchActivity again = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Once consent was given, the consent views are not in the layout at all, so findViewById
        // returns null.
        assertNull(again.findViewById(R.id.btn_start));
        idle(3000);
        assertEquals(MainActivity.class.getName(), next(again));
    }

    private SplashDialog startupDialog() {
        // Fragment commits run asynchronously, so pending transactions are executed first to let
        // findFragmentByTag see the dialog.
        main.get().getFragmentManager().executePendingTransactions();
        return (SplashDialog) main.get().getFragmentManager().findFragmentByTag(SplashDialog.TAG);
    }

    @Test
    public void startupDialogOutsideEuShowsOncePerRunOnlyFirstTime() {
        // A splash already done in this run (the library's own, not "first time only") keeps it away.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Three seconds let that splash finish its countdown before MainActivity is built.
        idle(3000);
        main = Robolectric.buildActivity(MainActivity.class).create().start();
        assertNull(startupDialog());
        main.stop().destroy();
        // The next run shows it; it dismisses itself.
        PromotionSDK.isSplashShowed = false;
        main = Robolectric.buildActivity(MainActivity.class).create().start();
        assertNotNull(startupDialog());
        // The dialog counts down once the activity is resumed and visible; after 3000 ms it is
        // gone.
        main.resume().visible();
        idle(3000);
        assertNull(startupDialog());
        // Later runs: the first time is over.
        main.pause().stop().destroy();
        PromotionSDK.isSplashShowed = false;
        main = Robolectric.buildActivity(MainActivity.class).create().start();
        assertNull(startupDialog());
    }

    @Test
    public void startupDialogInsideEuWaitsForConsent() {
        inEu();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle(3000);
        DialogFragment dialog = startupDialog();
        // In the EU the dialog shows the consent row and is still waiting after 3000 ms.
        assertTrue(dialog.getDialog().isShowing());
        assertEquals(View.VISIBLE, dialog.getDialog().findViewById(R.id.ll_privacy).getVisibility());
        // A full stop and restart must not add a second SplashDialog, and the loop below counts
        // them.
        main.pause().stop().restart().start().resume();
        int dialogs = 0;
        for (android.app.Fragment f : main.get().getFragmentManager().getFragments()) {
            if (f instanceof SplashDialog) dialogs++;
        }
        assertEquals(1, dialogs);
        // Checking the box and pressing start gives consent. The dialog is gone 100 ms later, and
        // isSplashShowAgain then reports false.
        dialog.getDialog().findViewById(R.id.cb_privacy).performClick();
        dialog.getDialog().findViewById(R.id.btn_start).performClick();
        idle(100);
        assertNull(startupDialog());
        assertFalse(PromotionSDK.isSplashShowAgain(main.get()));
    }

    @Test
    public void drawerPrivacyOpensPrivacyActivity() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        NavigationView nav = main.get().findViewById(R.id.nav_view);
        // Triggers the drawer's Privacy item directly through its menu, without opening the
        // drawer.
        nav.getMenu().performIdentifierAction(R.id.nva_privacy, 0);
        assertEquals(PrivacyActivity.class.getName(), next(main.get()));
    }
}
