/*
 * Robolectric tests of the cross-promotion shown by MainActivity and SettingActivity, fed by
 * PromotionServer, which is started for each test and stopped in one to make the load fail.
 * startMain blocks until PromotionSDK either holds entries or has logged under its tag, so every
 * assert sees the outcome of the load. Whether the toolbar gift shows also depends on a package
 * named com.android.vending being installed. Further tests cover the drawer header and its new-app
 * badge, the rate item's store link, and the back-button exit with its optional interstitial
 * followed by a progress dialog.
 */
package cn.fenvaro.tools.soundmeter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdActivity;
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
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import cn.fenvaro.tools.soundmeter.R;
import cn.fenvaro.tools.soundmeter.TestSupport;
import net.fenvaro.android.xmlparser.GiftActivity;
import net.fenvaro.android.xmlparser.PromotionSDK;
import net.fenvaro.android.xmlparser.SharePareUtils;
import net.fenvaro.android.xmlparser.ads.AdHelper;
import net.fenvaro.android.xmlparser.view.GiftSwitchView;
import stubs.PromotionServer;

@RunWith(RobolectricTestRunner.class)
public class MainPromotionTest {

    /**
     * Prefix of the web store page that the header click and the rate item open when nothing
     * handles a market: link.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        // The promotion list is loaded from this server, so it must be running before MainActivity
        // is built.
        PromotionServer.start();
        // Granted up front so MainActivity goes on to measure instead of asking for the
        // microphone.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Cleared because startMain's wait ends on any PromotionSDK log entry, and an entry left
        // from an earlier test would end it too soon.
        ShadowLog.clear();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // Null only when startMain never assigned it.
            controller.pause().stop().destroy();
        }
        // Started again so that a server stopped in a test is back up for the next one.
        PromotionServer.start();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void installPlay() {
        // An installed package with this name is what the gift needs: with it the gift shows, and
        // without it giftHiddenWithoutGooglePlay sees the gift hidden.
        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(play);
    }

    // Starts MainActivity and waits until its promotion load is back (list or warning).
    private void startMain() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The load is asynchronous; it is back either when PromotionSDK holds entries or when it
        // has logged a warning, which is what a stopped server produces.
        TestSupport.waitUntil(() -> !PromotionSDK.isAdEmpty() || !ShadowLog.getLogsForTag("PromotionSDK").isEmpty());
        // Then the main looper runs what the load posted, so menus and views reflect the result.
        idle();
    }

    private MenuItem giftItem() {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.ml_menu_gift);
    }

    private DrawerLayout openDrawer() {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Closing first without animation makes every call a real opening, which the badge test
        // relies on to see the badge recomputed after apps are marked opened.
        drawer.closeDrawer(Gravity.START, false);
        drawer.openDrawer(Gravity.START, false);
        idle();
        return drawer;
    }

    private NavigationView nav() {
        return main.findViewById(R.id.nav_view);
    }

    private TextView badge() {
        // The badge sits in the action view of the recommend menu item, not in the header.
        return nav().getMenu().findItem(R.id.nav_recommend).getActionView().findViewById(R.id.tv_badge);
    }

    @Test
    public void toolbarGiftCyclesIconsAndOpensRecommendScreen() throws Exception {
        installPlay();
        startMain();
        // Six apps count as new, matching the six package names that the drawer test marks as
        // opened.
        assertEquals(6, PromotionSDK.getNewCount());
        assertTrue(giftItem().isVisible());
        GiftSwitchView gift = (GiftSwitchView) giftItem().getActionView();
        // The gift cycles icons: once a first drawable arrives, three seconds of looper time plus
        // a wait bring a different one. Comparing bitmaps proves it is a different image, not only
        // a new Drawable object.
        TestSupport.waitUntil(() -> gift.getDrawable() != null);
        Drawable first = gift.getDrawable();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestSupport.waitUntil(() -> gift.getDrawable() != first);
        assertFalse(bitmap(first).sameAs(bitmap(gift.getDrawable())));

        gift.performClick();
        // Clicking the gift opens GiftActivity, read from the application's started-activity
        // queue.
        assertEquals(GiftActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // SettingActivity has its own gift cover, which loads an image and becomes visible.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        GiftSwitchView cover = setting.findViewById(R.id.iv_gift_cover);
        TestSupport.waitUntil(() -> cover.getDrawable() != null);
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertNotNull(cover.getDrawable());
    }

    private static Bitmap bitmap(Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap();
    }

    @Test
    public void giftHiddenWithoutGooglePlay() throws Exception {
        startMain();
        // The list still loads without the store package, so the hidden gift comes from the
        // missing package alone.
        assertFalse(PromotionSDK.isAdEmpty());
        assertFalse(giftItem().isVisible());
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The wait is needed because the cover's visibility is set only after its own load
        // finishes.
        TestSupport.waitUntil(() -> setting.findViewById(R.id.iv_gift_cover).getVisibility() == View.GONE);
        assertEquals(View.GONE, setting.findViewById(R.id.iv_gift_cover).getVisibility());
    }

    @Test
    public void serverDownLeavesNoListAndHidesPromotion() throws Exception {
        // Stopped before the activity starts, so the promotion load fails and startMain returns on
        // the logged warning.
        PromotionServer.stop();
        installPlay();
        startMain();
        assertTrue(PromotionSDK.isAdEmpty());
        assertFalse(giftItem().isVisible());
        openDrawer();
        // With no list, the header's promotion block is hidden, and so is the badge, rather than
        // showing a count of 0.
        assertEquals(View.GONE, nav().getHeaderView(0).findViewById(R.id.promotion_play_icon_layout).getVisibility());
        assertEquals(View.GONE, badge().getVisibility());
        // The settings gift stays hidden once its own load has failed
        int warnings = ShadowLog.getLogsForTag("PromotionSDK").size();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TestSupport.waitUntil(() -> ShadowLog.getLogsForTag("PromotionSDK").size() > warnings);
        assertEquals(View.GONE, setting.findViewById(R.id.iv_gift_cover).getVisibility());
    }

    @Test
    public void drawerHeaderShowsAnAppAndBadgeCountsNewApps() throws Exception {
        startMain();
        openDrawer();
        View header = nav().getHeaderView(0).findViewById(R.id.promotion_play_icon_layout);
        assertEquals(View.VISIBLE, header.getVisibility());
        // The header shows Flashlight, and clicking it opens that app's web store page.
        assertEquals("Flashlight", ((TextView) header.findViewById(R.id.promotion_play_icon_layout_app_info)).getText().toString());
        assertEquals("6", badge().getText().toString());
        assertEquals(View.VISIBLE, badge().getVisibility());
        header.performClick();
        assertEquals(STORE + "com.example.tools.flashlight", shadowOf(main).getNextStartedActivity().getDataString());

        for (String name : new String[]{"flashlight", "compass", "level", "qrscanner", "ruler", "magnifier"}) {
            // Marking all six packages as opened, under keys made of promotion_opened_ plus the
            // package name, leaves no new app, so the reopened drawer hides the badge.
            SharePareUtils.setParam(main, "promotion_opened_com.example.tools." + name, true);
        }
        openDrawer();
        assertEquals(View.GONE, badge().getVisibility());
    }

    @Test
    public void rateOpensThisAppsStorePage() throws Exception {
        startMain();
        // The app's store id differs from its Java package name, and the rate item uses this id.
        String id = "fenvaro.app.tools.soundmeter.noisedetector";
        nav().getMenu().performIdentifierAction(R.id.nav_rate, 0);
        assertEquals(STORE + id, shadowOf(main).getNextStartedActivity().getDataString());

        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        // Once an activity resolves the market: URI for this id, the rate item starts that Intent
        // instead of the web page.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
        nav().getMenu().performIdentifierAction(R.id.nav_rate, 0);
        assertEquals(market.getData(), shadowOf(main).getNextStartedActivity().getData());
    }

    private void exitFromDialog() {
        main.onBackPressed();
        // Pressing back stores the theme choice under isLight before the exit dialog shows.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).contains("isLight"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
    }

    @Test
    public void exitShowsExitAdThenFinishesAfterProgress() throws Exception {
        startMain();
        DrawerLayout drawer = openDrawer();
        Dialog before = ShadowDialog.getLatestDialog();
        // A one-element array lets the anonymous listener write the last drawer state for the test
        // to read.
        final int[] state = new int[1];
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                state[0] = newState;
            }
        });
        main.onBackPressed();
        // It slides closed (the slide itself never settles here).
        assertEquals(DrawerLayout.STATE_SETTLING, state[0]);
        // Back with the drawer open shows no exit dialog: the latest dialog is still the one from
        // before the press.
        assertSame(before, ShadowDialog.getLatestDialog());
        // Closed without animation so that the next back press reaches the exit dialog.
        drawer.closeDrawer(Gravity.START, false);

        // With an interstitial created, exiting shows it as the exit ad, and PromotionSDK records
        // that.
        AdHelper.getInstance().createInterstitialAd(app, 4, false);
        idle();
        exitFromDialog();
        Intent ad = shadowOf(app).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());
        assertTrue(PromotionSDK.isExitAdShowed());
        Robolectric.buildActivity(AdActivity.class, ad).setup().get().finish();
        // After the ad finishes and the main screen resumes, a ProgressDialog is the latest
        // dialog. The activity finishes only after one more second of looper time.
        controller.pause().resume();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(main.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(main.isFinishing());
    }

    @Test
    public void exitWithoutAdFinishes() throws Exception {
        startMain();
        exitFromDialog();
        // Without an interstitial, the negative button finishes the activity at once.
        assertTrue(main.isFinishing());
    }
}
