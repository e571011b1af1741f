/*
 * Robolectric tests of the advertising around MainActivity: the banner placed in its ad container,
 * the interstitial that LaunchActivity creates and drawer selections show on a cadence, and ad
 * removal earned through a rewarded video. Each test begins from statics reset by TestSupport. It
 * launches MainActivity through startMain so that tearDown can close every controller it built.
 * Launched screens are read off the application's queue of started activities, where an ad appears
 * as an Intent for AdActivity.
 */
package cn.fenvaro.tools.soundmeter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.fenvaro.tools.soundmeter.R;
import cn.fenvaro.tools.soundmeter.TestSupport;
import net.fenvaro.android.xmlparser.PromotionSDK;
import net.fenvaro.android.xmlparser.ads.AdHelper;

@RunWith(RobolectricTestRunner.class)
public class MainAdsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds every controller that startMain builds, so tearDown can close them all, including the
     * second MainActivity in removeAdsByRewardedVideo.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // AdHelper is reached through getInstance and PromotionSDK through static calls, so their
        // state is reset here; without this, one test's interstitial or removed ads would carry
        // into the next.
        TestSupport.resetStatics();
    }

    @After
    public void tearDown() {
        for (ActivityController<MainActivity> c : started) {
            // Walks each activity back from the resumed state that setup() left it in: pause, then
            // stop, then destroy.
            c.pause().stop().destroy();
        }
    }

    private MainActivity startMain() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(c);
        // Idling after setup() lets work posted during the lifecycle callbacks run before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    private static ViewGroup banner(MainActivity main) {
        return main.findViewById(R.id.googlead);
    }

    private static Menu drawer(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    /**
     * Removes and returns the oldest started Intent, or null once none is left, so two calls in a
     * row read two separate launches.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Empties the queue so that a later next() sees only launches caused by the steps that follow
     * it; the loop body is empty because next() itself removes each Intent.
     */
    private void drain() {
        while (next() != null) ;
    }

    @Test
    public void bannerLoadsIntoContainer() {
        MainActivity main = startMain();
        // A single AdView child shows the banner is already placed by the time startMain returns.
        assertEquals(1, banner(main).getChildCount());
        assertTrue(banner(main).getChildAt(0) instanceof AdView);
    }

    @Test
    public void launchCreatesInterstitialEntersWithoutItThenDrawerShowsEveryFourth() {
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
        // The interstitial exists as soon as LaunchActivity is set up, but it counts as loaded
        // only after three seconds of main looper time.
        assertTrue(AdHelper.getInstance().isInterstitialAdCreated());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(AdHelper.getInstance().isInterstitialAdLoaded());
        // The launch screen starts MainActivity and nothing else, so no interstitial is shown on
        // entry even though one is loaded.
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertNull(next());
        launch.destroy();

        MainActivity main = startMain();
        drain();
        StringBuilder shown = new StringBuilder();
        int[] items = {R.id.nav_setting, R.id.nav_history, R.id.nav_history, R.id.nav_setting, R.id.nav_history};
        for (int id : items) {
            drawer(main).performIdentifierAction(id, 0);
            // Each drawer item first starts its own screen, which this call consumes; the
            // following next() is either an AdActivity Intent (T) or null (F).
            next();
            Intent ad = next();
            shown.append(ad == null ? 'F' : 'T');
            if (ad != null) {
                // Creating and finishing the ad activity, then idling, lets whatever its closing
                // posts run before the next selection.
                Robolectric.buildActivity(AdActivity.class, ad).create().get().finish();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // Selections 1 and 5 show the ad and the three between them are skipped, so after a
        // showing it is the fourth following selection that shows the next one.
        assertEquals("TFFFT", shown.toString());
    }

    @Test
    public void removeAdsByRewardedVideo() {
        // The interstitial is created here, not through LaunchActivity, so the final
        // showInterstitialAd check has a real ad that removal must suppress.
        AdHelper.getInstance().createInterstitialAd(app, 4, false);
        MainActivity main = startMain();
        drain();
        // declined: nothing changes
        drawer(main).performIdentifierAction(R.id.nva_remove_ad, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling after the negative button lets any reaction run, so the asserts below see its
        // final effect: no launch, the flag unchanged, and the menu item and banner kept.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(next());
        assertFalse(PromotionSDK.isRemoveAds(app));
        assertTrue(drawer(main).findItem(R.id.nva_remove_ad).isVisible());
        assertEquals(1, banner(main).getChildCount());

        drawer(main).performIdentifierAction(R.id.nva_remove_ad, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent video = next();
        // Accepting the dialog this time starts an AdActivity, the rewarded video.
        assertEquals(AdActivity.class.getName(), video.getComponent().getClassName());
        // Creating and finishing that AdActivity counts as watching it through; the removal flag
        // is set with no idle in between.
        Robolectric.buildActivity(AdActivity.class, video).create().get().finish();
        assertTrue(PromotionSDK.isRemoveAds(app));
        // Removal hides the container and empties it, and also hides the drawer item that offered
        // it.
        assertEquals(View.GONE, banner(main).getVisibility());
        assertEquals(0, banner(main).getChildCount());
        assertFalse(drawer(main).findItem(R.id.nva_remove_ad).isVisible());

        // A fresh MainActivity reads the saved flag: it adds no banner, keeps the item hidden, and
        // showInterstitialAd returns false even with the interstitial created above.
        MainActivity later = startMain();
        assertEquals(0, banner(later).getChildCount());
        assertFalse(drawer(later).findItem(R.id.nva_remove_ad).isVisible());
        assertFalse(AdHelper.getInstance().showInterstitialAd());
    }
}
