/*
 * Robolectric tests that tap through SettingActivity and MainActivity and check two things after
 * each tap: the flag stored in the default SharedPreferences and the checkbox or switch that shows
 * it. setUp resets static state, and each test builds its activities fresh. Tests that need a
 * starting value seed preferences with commit before the activity is set up, so the screen reads
 * them on creation. The helpers flag, checked and rowsEnabled pair each click with assertions on
 * storage and views, and tearDown winds MainActivity down only when a test started it.
 */
package cn.fenvaro.tools.soundmeter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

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
import org.robolectric.shadows.ShadowPowerManager;

import cn.fenvaro.tools.soundmeter.R;
import cn.fenvaro.tools.soundmeter.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Set only by startMain, so it stays null in tests that never open the meter; tearDown relies
     * on that.
     */
    private ActivityController<MainActivity> main;
    /**
     * Screen read by click, checked and rowsEnabled; each test assigns it before calling them.
     */
    private SettingActivity settings;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Clears static state an earlier test may have left, so each test starts from defaults.
        TestSupport.resetStatics();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        if (main != null) {
            // Runs the lifecycle in order (pause, stop, destroy) so the activity releases what it
            // holds, such as its wake lock, before the next test.
            main.pause().stop().destroy();
        }
    }

    private MainActivity startMain() {
        // setup runs create, start and resume; idling the main looper then runs work the activity
        // posted before anything is asserted.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main.get();
    }

    /**
     * Runs the drawer menu action directly, as a tap on that entry would.
     */
    private void drawer(int id) {
        ((NavigationView) main.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
    }

    private void click(int id) {
        settings.findViewById(id).performClick();
    }

    /** Asserts the stored flag and what its checkbox or switch shows. */
    private void flag(String key, boolean on, int box) {
        // The default is the opposite of the expected value, so a missing key fails. For example,
        // with on=false an absent key reads true and the assertion fails.
        assertEquals(key, on, prefs.getBoolean(key, !on));
        checked(on, box);
    }

    private void checked(boolean on, int box) {
        assertEquals(on, ((CompoundButton) settings.findViewById(box)).isChecked());
    }

    /** Asserts whether the rows that depend on warnings take taps. */
    private void rowsEnabled(boolean on) {
        // Covers the tappable rows and the switches inside them; every one must match the expected
        // state.
        for (int id : new int[]{R.id.setting_vibrate_layout, R.id.rl_enable_vibrate, R.id.rl_enable_voice,
                R.id.switch_vibrate, R.id.switch_voice}) {
            assertEquals(on, settings.findViewById(id).isEnabled());
        }
    }

    @Test
    public void drawerOpensSettingsAndBackImageClosesThem() {
        startMain();
        drawer(R.id.nav_setting);
        // Robolectric records the started intent without launching it, so the test builds
        // SettingActivity from that intent itself.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        click(R.id.setting_back_img);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void screenOnAndMediaRowsAndCheckboxesToggleTheirPreference() {
        settings = Robolectric.setupActivity(SettingActivity.class);
        // With nothing stored, keep-screen-on starts checked.
        checked(true, R.id.setting_checkbox);
        click(R.id.setting_screen_layout);
        flag("isScreenOn", false, R.id.setting_checkbox);
        // Off: the meter never holds the bright-screen wake lock
        startMain();
        // The most recent wake lock is the one MainActivity created when it was set up.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertFalse(lock.isHeld());
        click(R.id.setting_checkbox);
        flag("isScreenOn", true, R.id.setting_checkbox);
        // On: held while the meter is resumed, released on pause
        main.pause().resume();
        assertTrue(lock.isHeld());
        main.pause();
        assertFalse(lock.isHeld());
        main.resume();
        // The row and its checkbox each toggle isMedia: the first tap turns it on and the second
        // turns it off.
        click(R.id.media_screen_layout);
        flag("isMedia", true, R.id.media_checkbox);
        click(R.id.media_checkbox);
        flag("isMedia", false, R.id.media_checkbox);
    }

    @Test
    public void warningsTurnOnAndOffAndGreyTheirRows() {
        settings = Robolectric.setupActivity(SettingActivity.class);
        // Warnings start off, so every dependent row and switch is disabled.
        rowsEnabled(false);
        click(R.id.setting_enable_warning_layout);
        flag("isEnableWarning", true, R.id.setting_enable_warning_checkbox);
        // Turning warnings on with nothing stored also shows vibrate as on.
        checked(true, R.id.switch_vibrate);
        rowsEnabled(true);
        click(R.id.rl_enable_voice);
        flag("isEnableVoice", true, R.id.switch_voice);
        click(R.id.setting_enable_warning_checkbox);
        flag("isEnableWarning", false, R.id.setting_enable_warning_checkbox);
        rowsEnabled(false);
        // Only the voice switch's display is checked here, not the stored isEnableVoice.
        checked(false, R.id.switch_voice);
    }

    @Test
    public void bothChannelsOffTurnsWarningsOffAndTurningOnBringsVibrateBack() {
        // Vibrate off and voice on, so switching voice off leaves no channel at all.
        prefs.edit().putBoolean("isEnableWarning", true).putBoolean("isEnableVibrate", false)
                .putBoolean("isEnableVoice", true).commit();
        settings = Robolectric.setupActivity(SettingActivity.class);
        rowsEnabled(true);
        flag("isEnableVoice", true, R.id.switch_voice);
        click(R.id.switch_voice);
        flag("isEnableVoice", false, R.id.switch_voice);
        // Dropping the last channel also stores warnings as off.
        flag("isEnableWarning", false, R.id.setting_enable_warning_checkbox);
        rowsEnabled(false);
        click(R.id.setting_enable_warning_layout);
        flag("isEnableWarning", true, R.id.setting_enable_warning_checkbox);
        // Turning warnings back on stores and shows vibrate as on again.
        flag("isEnableVibrate", true, R.id.switch_vibrate);
    }

    @Test
    public void thresholdDialogOkStoresTheLevelAndCancelKeepsIt() {
        // Warnings on, so the threshold row is enabled and takes taps.
        prefs.edit().putBoolean("isEnableWarning", true).commit();
        settings = Robolectric.setupActivity(SettingActivity.class);
        TextView value = settings.findViewById(R.id.setting_vibrate_value);
        // With no stored level, the row shows 90dB.
        assertEquals("90dB", value.getText().toString());
        // Index 3 stores 50: the list runs from 20dB at 0 to 120dB at 10, so 20 + 3 × 10 = 50. The
        // index is stored alongside the level.
        pickThreshold(3, DialogInterface.BUTTON_POSITIVE);
        assertEquals(50f, prefs.getFloat("vibrate", 0), 0);
        assertEquals(3, prefs.getInt("index", 0));
        assertEquals("50dB", value.getText().toString());
        // Index 10 (120dB) is picked, but Cancel leaves the stored level, the index and the text
        // at 50.
        pickThreshold(10, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(50f, prefs.getFloat("vibrate", 0), 0);
        assertEquals(3, prefs.getInt("index", 0));
        assertEquals("50dB", value.getText().toString());
    }

    /**
     * Opens the threshold dialog, checks its first and last items, selects the item at index and
     * presses the given button. The idle lets the dialog finish closing before isShowing is
     * checked.
     */
    private void pickThreshold(int index, int button) {
        click(R.id.setting_vibrate_layout);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        assertEquals("20dB", list.getItemAtPosition(0));
        assertEquals("120dB", list.getItemAtPosition(10));
        // There is no row view to pass, so null is used and the index doubles as the item id.
        list.performItemClick(null, index, index);
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aboutDialogUsesTheLayoutOfTheThemeOnScreen() {
        startMain();
        // Tapping the level text opens the about dialog while the light theme is on screen.
        main.get().findViewById(R.id.level_tv).performClick();
        assertAboutTitleColor(0xFF212121); // about_layout_light
        ShadowDialog.getLatestDialog().dismiss();
        // This image switches to the other theme; the about dialog is then opened from the drawer
        // instead.
        main.get().findViewById(R.id.black_white_img).performClick();
        drawer(R.id.nav_about);
        assertAboutTitleColor(0xFFFFFFFF); // about_layout
    }

    private void assertAboutTitleColor(int color) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Takes the first child of AlertDialog's custom-view container as the about layout root;
        // that root's second child is the app-name text.
        ViewGroup about = (ViewGroup) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        TextView name = (TextView) about.getChildAt(1);
        assertEquals(main.get().getString(R.string.app_name), name.getText().toString());
        assertEquals(color, name.getCurrentTextColor());
    }
}
