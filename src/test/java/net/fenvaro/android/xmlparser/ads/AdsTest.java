/*
 * Robolectric tests of AdHelper and InterstitialAdCreator. They cover the native ad's layout and
 * styling, the counting rule that decides which showInterstitialAd calls show, and the fallback
 * between high, common and low ad units. A shown interstitial starts AdActivity, and close builds
 * that activity from the started intent and finishes it. The ads.nofill system property lists the
 * unit ids, taken from AbstractApplication.get, whose loads the test expects to fail.
 */
package net.fenvaro.android.xmlparser.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.fenvaro.tools.soundmeter.TestSupport;
import net.fenvaro.android.xmlparser.OnInterstitialAdCallBack;
import net.fenvaro.android.xmlparser.SharePareUtils;
import net.fenvaro.android.xmlparser.application.AbstractApplication;
import net.fenvaro.promotionsdk.R;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the shown ad to its end; the interstitial then reloads. */
    private void close() {
        // getNextStartedActivity yields the ad's intent. create runs onCreate, which reports the
        // ad opened, and finish reports it closed exactly once.
        Robolectric.buildActivity(AdActivity.class, shadowOf(app).getNextStartedActivity()).create().get().finish();
        // Lets work posted on close, such as the next load, run before the following call.
        idle();
    }

    /** Calls showInterstitialAd n times, closing each shown ad: T shown, F not. */
    private String shows(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) {
            boolean shown = AdHelper.getInstance().showInterstitialAd();
            s.append(shown ? 'T' : 'F');
            if (shown) {
                close();
            }
        }
        return s.toString();
    }

    @Test
    public void nativeAdBuiltInLayoutStyledAndNoneWhenRemoved() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout layout = new FrameLayout(activity);
        // The title size is in sp, so the expected pixel size is 20 × scaledDensity. The 0.01
        // tolerance absorbs float rounding.
        AdsParam param = new AdsParam.Builder().setTitleTextColor(0xFFFF0000).setTitleTextSize(20).build();
        NativeContentAdView ad = AdHelper.getInstance().createNative(activity, layout, 1, false, param, null);
        assertEquals(ad, layout.getChildAt(0));
        TextView title = ad.findViewById(R.id.promotion_native_title);
        assertEquals(0xFFFF0000, title.getCurrentTextColor());
        assertEquals(20 * activity.getResources().getDisplayMetrics().scaledDensity, title.getTextSize(), 0.01f);
        // Visibility and the "Ad" title are checked only after idle, once the posted load has run.
        idle();
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals("Ad", title.getText().toString());

        // Once is_remove_ads is stored, createNative returns null and adds no view, so the layout
        // still holds only the first ad.
        SharePareUtils.setParam(app, "is_remove_ads", true);
        assertNull(AdHelper.getInstance().createNative(activity, layout, 1, false));
        assertEquals(1, layout.getChildCount());
    }

    @Test
    public void interstitialCounting() {
        AdHelper helper = AdHelper.getInstance();
        // With 4 passed, counting from call 0, calls 0, 4 and 8 show and the rest fail, giving
        // TFFFTFFFT over nine calls.
        helper.createInterstitialAd(app, 4, false);
        idle();
        assertEquals("TFFFTFFFT", shows(9));
        // count 9 is the slot right after a shown one
        assertFalse(helper.showExitInterstitialAd());
        // The exit ad is refused right after a shown slot and accepted one call later. Marking the
        // launch ad as shown makes it refuse again.
        assertEquals("F", shows(1));
        assertTrue(helper.showExitInterstitialAd());
        close();
        helper.setIsLaunchAdShowed(true);
        assertFalse(helper.showExitInterstitialAd());

        // not loaded at count 0: the next loaded call shows; not loaded at 5 (ad open): advances
        helper.destroy();
        helper = AdHelper.getInstance();
        helper.createInterstitialAd(app, 4, false);
        assertFalse(helper.showInterstitialAd());
        idle();
        assertTrue(helper.showInterstitialAd());
        assertFalse(helper.showInterstitialAd());
        close();
        // FFT confirms that the refused call made while the ad was open still used a slot. If that
        // call had not advanced the count, a fourth call would be needed and the result would be
        // FFFT.
        assertEquals("FFT", shows(3));
    }

    @Test
    public void highCommonLowFallbackAndShownEvents() {
        // One-element arrays and a StringBuilder let the anonymous callback write results that the
        // test reads afterwards.
        final InterstitialAd[] last = new InterstitialAd[1];
        final boolean[] failed = new boolean[1];
        final StringBuilder events = new StringBuilder();
        OnInterstitialAdCallBack callBack = new OnInterstitialAdCallBack() {
            @Override
            public void getInterstitialAd(InterstitialAd interstitialAd) {
                last[0] = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad() {
                failed[0] = true;
            }

            @Override
            public void onAdClicked() {
                events.append("clicked ");
            }

            @Override
            public void onAdImpression() {
                events.append("impression ");
            }
        };
        FrameLayout container = new FrameLayout(app);
        // Only the low interstitial and banner units are left out of the no-fill list, so any
        // successful load must come from them.
        System.setProperty("ads.nofill", AbstractApplication.get(AdType.INTERSTITIAL_HIGH) + ","
                + AbstractApplication.get(AdType.INTERSTITIAL_COMMON) + "," + AbstractApplication.get(AdType.BANNER_HIGH)
                + "," + AbstractApplication.get(AdType.BANNER_COMMON));
        InterstitialAdCreator.createAutoQualityInterstitialAd(app, "", false, callBack);
        AdView first = AdHelper.getInstance().createAdaptiveBanner(app, container, false);
        idle();
        // The interstitial loads with no failure callback. The container holds one view that is
        // not the first AdView returned, so the banner was replaced by a fallback.
        assertTrue(last[0].isLoaded());
        assertFalse(failed[0]);
        assertEquals(1, container.getChildCount());
        assertNotSame(first, container.getChildAt(0));
        last[0].show();
        close();
        // Only an impression is recorded because the ad is closed without a click.
        assertEquals("impression ", events.toString());

        // Adding the low units means every unit fails: the callback reports failure and no banner
        // stays in the container.
        System.setProperty("ads.nofill", System.getProperty("ads.nofill") + ","
                + AbstractApplication.get(AdType.INTERSTITIAL_LOW) + "," + AbstractApplication.get(AdType.BANNER_LOW));
        // Cleared so that the later child count reflects only the second round.
        container.removeAllViews();
        InterstitialAdCreator.createAutoQualityInterstitialAd(app, "", false, callBack);
        AdHelper.getInstance().createAdaptiveBanner(app, container, false);
        idle();
        assertTrue(failed[0]);
        assertEquals(0, container.getChildCount());
    }
}
