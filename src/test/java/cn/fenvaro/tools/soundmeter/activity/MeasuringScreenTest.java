/*
 * Robolectric tests of the measuring screen in MainActivity: its readings and statistics, the
 * microphone permission flow, pause and resume into recorded segments, reset, calibration, level
 * text, theme, vibration and sound alarm, the chart, and notch handling. start() builds the
 * activity and marks its window visible. restart() destroys the activity and builds a new one, so
 * that preferences and calibration saved on destroy are read again. tearDown destroys whichever
 * controller is current. Digits are checked through row(), which reads each ImageView's source
 * resource name, and recordings through segment files under AudioRecord on external storage.
 */
package cn.fenvaro.tools.soundmeter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import cn.fenvaro.tools.soundmeter.R;
import cn.fenvaro.tools.soundmeter.TestSupport;
import cn.fenvaro.tools.soundmeter.views.MySpectrumView;

/**
 * MainActivity as a user meets it after the launch: readings from the microphone stand-in
 * (peak1000.wav reads 60 dB, peak31623.wav 90 dB), clicks on its own views and menus.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasuringScreenTest {
    /**
     * Replaced by every start(), so tearDown only reaches the latest one; restart() and the notch
     * test destroy the earlier one themselves.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    @After
    public void tearDown() {
        // Every test calls start() first, so controller is always set here.
        controller.pause().stop().destroy();
    }

    private void grant() {
        // Tests that skip this start without the microphone permission; the permission test relies
        // on that to get the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Robolectric leaves the window GONE where a device shows it; shown, the chronometer ticks
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        // A zero-length idle runs only tasks due now, so work posted during setup runs before the
        // test continues.
        idle(Duration.ZERO);
    }

    private void restart() {
        // Destroying first saves state such as the calibration offset and theme, so the new
        // activity reads them back.
        controller.pause().stop().destroy();
        start();
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * The digits a row shows, read off its images' names; "b" marks a dark-theme (black) digit.
     */
    private String row(int id) {
        ViewGroup row = activity.findViewById(id);
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            ImageView digit = (ImageView) row.getChildAt(i);
            // Each digit's drawable is traced back to the resource it was created from. The last
            // character of the entry name is the digit, prefixed by b when the name contains
            // black. A light-theme 60 reads "60", and a dark-theme zero reads "b0".
            String name = activity.getResources().getResourceEntryName(
                    shadowOf(digit.getDrawable()).getCreatedFromResId());
            digits.append(name.contains("black") ? "b" : "").append(name.charAt(name.length() - 1));
        }
        return digits.toString();
    }

    private String notification() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up the notification under MainActivity's NOTIFICATION_ID and returns its
        // EXTRA_TEXT, which the tests compare to the recording or paused string.
        Notification n = shadowOf(manager).getNotification(MainActivity.NOTIFICATION_ID);
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static File segment(int n) {
        // Segments are numbered from 0: the first recording writes temp0.amr, and a pause followed
        // by a start adds temp1.amr.
        return new File(Environment.getExternalStorageDirectory(), "AudioRecord/temp" + n + ".amr");
    }

    @Test
    public void measuresFromTheMicrophone() throws Exception {
        grant();
        start();
        TestSupport.readings(5);
        // The clock text is captured now and compared after two seconds of looper time, to show it
        // ticks while measuring.
        String time = text(R.id.time_tv);
        idle(Duration.ofSeconds(2));

        // After five readings of the 60 dB file, current, min, avg and max all read 60, and the
        // offset label shows the reading with +0.
        assertEquals(60, activity.currentValue, 0.01);
        assertEquals("60", row(R.id.current_tv_layout));
        assertEquals("60", row(R.id.min_tv_layout));
        assertEquals("60", row(R.id.avg_tv_layout));
        assertEquals("60", row(R.id.max_tv_layout));
        assertEquals(activity.getString(R.string.level_60), text(R.id.level_tv));
        assertEquals("(60+0)dB", text(R.id.calibrate_tv));
        assertNotEquals(time, text(R.id.time_tv));
        assertEquals(activity.getString(R.string.notification_recording), notification());

        // Left while measuring, the next start measures again
        restart();
        TestSupport.readings(3);
        assertEquals(60, activity.currentValue, 0.01);
        assertTrue(segment(0).exists());
    }

    @Test
    public void refusedPermissionAsksAgainOpensSettingsOrExits() {
        start();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest first = shadow.getLastRequestedPermission();
        // Without grant(), starting the screen first asks for RECORD_AUDIO.
        assertEquals(Manifest.permission.RECORD_AUDIO, first.requestedPermissions[0]);

        // OK while the system still shows a rationale: asked again
        PackageManager pm = activity.getPackageManager();
        shadowOf(pm).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        deny(DialogInterface.BUTTON_POSITIVE);
        // A new PermissionsRequest object shows the app asked again instead of keeping the first
        // request.
        assertNotSame(first, shadow.getLastRequestedPermission());
        assertFalse(activity.isFinishing());

        // OK once the system will not ask any more: the app's details page, and the screen closes
        shadowOf(pm).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, false);
        deny(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadow.getNextStartedActivity();
        // The settings Intent has the APPLICATION_DETAILS_SETTINGS action and a package: URI
        // naming this app.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertTrue(activity.isFinishing());

        // Exit just closes the screen
        restart();
        // The fresh activity gets its own refusal; its negative button only finishes the screen.
        deny(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    private void deny(int button) {
        // Request code 1 with RECORD_AUDIO denied acts as the user's refusal. The app answers with
        // an AlertDialog, and the chosen button is clicked on it.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle(Duration.ZERO);
    }

    @Test
    public void pauseFreezesAndStartResumesIntoANewSegment() throws Exception {
        grant();
        start();
        TestSupport.readings(3);

        click(R.id.pause_img);
        String time = text(R.id.time_tv);
        // The input switches to the 90 dB file while paused; two seconds later the clock still
        // shows the captured time.
        TestSupport.useWav("peak31623.wav");
        TestSupport.readings(3);
        idle(Duration.ofSeconds(2));
        assertEquals(time, text(R.id.time_tv));
        assertEquals(View.GONE, visibility(R.id.pause_img));
        assertEquals(View.VISIBLE, visibility(R.id.start_img));
        assertEquals(activity.getString(R.string.notification_paused), notification());

        click(R.id.start_img);
        TestSupport.readings(3);
        // After resuming, the reading is 90 while min keeps the 60 from before the pause, so the
        // statistics span both segments.
        assertEquals(90, activity.currentValue, 0.01);
        assertEquals("60", row(R.id.min_tv_layout));
        assertEquals("90", row(R.id.max_tv_layout));
        assertEquals(View.VISIBLE, visibility(R.id.pause_img));
        assertEquals(View.GONE, visibility(R.id.start_img));
        assertEquals(activity.getString(R.string.notification_recording), notification());
        assertTrue(segment(0).exists());
        assertTrue(segment(1).exists());
    }

    @Test
    public void resetZeroesStatisticsDeletesSegmentsAndRestarts() throws Exception {
        TestSupport.useWav("peak31623.wav");
        grant();
        start();
        TestSupport.readings(3);
        click(R.id.pause_img);
        click(R.id.start_img);
        TestSupport.readings(6);
        assertTrue(segment(1).exists());

        TestSupport.useWav("peak1000.wav");
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Reset goes through onOptionsItemSelected with the toolbar's refresh item, as a menu
        // click would.
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_refresh));
        assertEquals("00", row(R.id.current_tv_layout));
        assertEquals("00", row(R.id.min_tv_layout));
        assertEquals("00", row(R.id.avg_tv_layout));
        assertEquals("00", row(R.id.max_tv_layout));
        assertEquals("00:00", text(R.id.time_tv));
        // Reset deletes the segment recorded after the resume.
        assertFalse(segment(1).exists());

        // Measuring restarts, and the statistics hold only the new readings
        TestSupport.readings(5);
        // An average and max of 60 after reset show the earlier 90 dB readings no longer count;
        // with them the max would be 90.
        assertEquals(60, activity.avgValue, 0.01);
        assertEquals(60, activity.maxValue, 0.01);
        assertEquals("60", row(R.id.avg_tv_layout));
        assertTrue(segment(0).exists());
    }

    @Test
    public void calibrationPanelChangesKeepsRestoresAndSavesTheOffset() throws Exception {
        grant();
        start();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The drawer's calibrate item swaps the chart for the calibration panel.
        nav.getMenu().performIdentifierAction(R.id.nav_calibrate, 0);
        assertEquals(View.GONE, visibility(R.id.mySpectrumView));
        assertEquals(View.VISIBLE, visibility(R.id.calibrate_layout));

        for (int i = 0; i < 3; i++) {
            // Each add click raises the offset by one dB, so three of them make the 60 dB file
            // read 63 and the label show (60+3)dB.
            click(R.id.calibrate_add_btn);
        }
        TestSupport.readings(3);
        assertEquals(63, activity.currentValue, 0.01);
        assertEquals("(60+3)dB", text(R.id.calibrate_tv));
        click(R.id.calibrate_cancel_btn);
        // Cancel returns the offset to 0 and brings the chart back.
        assertEquals(0, activity.calibrateValue, 0);
        assertEquals(View.VISIBLE, visibility(R.id.mySpectrumView));
        assertEquals(View.GONE, visibility(R.id.calibrate_layout));

        // Not below -30; OK keeps the offset
        nav.getMenu().performIdentifierAction(R.id.nav_calibrate, 0);
        for (int i = 0; i < 31; i++) {
            // Thirty-one reduce clicks from 0 would give -31, but the offset stops at -30.
            click(R.id.calibrate_reduce_btn);
        }
        click(R.id.calibrate_ok_btn);
        assertEquals(-30, activity.calibrateValue, 0);
        assertEquals(View.GONE, visibility(R.id.calibrate_layout));

        // Refused while paused
        click(R.id.pause_img);
        // While paused, both buttons refuse with a toast and the offset stays at -30.
        click(R.id.calibrate_add_btn);
        assertEquals(activity.getString(R.string.can_not_calibrate_when_pause), ShadowToast.getTextOfLatestToast());
        click(R.id.calibrate_reduce_btn);
        assertEquals(-30, activity.calibrateValue, 0);

        // Saved on destroy, read on the next start
        restart();
        TestSupport.readings(3);
        // The saved -30 applied to the 60 dB file gives a reading of 30.
        assertEquals(30, activity.currentValue, 0.01);
        assertEquals("(60-30)dB", text(R.id.calibrate_tv));
    }

    @Test
    public void levelTextFollowsTheTenDecibelBands() throws Exception {
        grant();
        start();
        // peak1000.wav reads 60 dB; the calibration buttons move the reading across band edges
        int[][] cases = {{-30, R.string.level_30}, {39, R.string.level_60}, {1, R.string.level_70},
                {49, R.string.level_110}, {1, R.string.level_120}};
        for (int[] c : cases) {
            for (int i = 0; i < Math.abs(c[0]); i++) {
                click(c[0] > 0 ? R.id.calibrate_add_btn : R.id.calibrate_reduce_btn);
            }
            TestSupport.readings(2);
            assertEquals(activity.getString(c[1]), text(R.id.level_tv));
        }
        assertEquals("120", row(R.id.current_tv_layout));
    }

    @Test
    public void themeButtonSwitchesAndBackSavesTheChoice() {
        start();
        // The light theme is the default, with the plain refresh icon and light digits.
        assertEquals("#f2f2f2", activity.mainBackgroundColor);
        assertEquals(R.mipmap.icon_refresh, refreshIcon());
        assertEquals("0", row(R.id.current_tv_layout));

        click(R.id.black_white_img);
        idle(Duration.ZERO);
        assertEquals("#222125", activity.mainBackgroundColor);
        assertEquals(R.mipmap.icon_refresh_black, refreshIcon());
        // After the theme button, the digit images come from the black set and read b0.
        assertEquals("b0", row(R.id.current_tv_layout));

        // Back saves the theme choice, so the restarted screen keeps the dark colors.
        activity.onBackPressed();
        restart();
        assertEquals("#222125", activity.mainBackgroundColor);
        assertEquals("b0", row(R.id.current_tv_layout));
    }

    private int refreshIcon() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        return shadowOf(toolbar.getMenu().findItem(R.id.action_refresh).getIcon()).getCreatedFromResId();
    }

    @Test
    public void alarmVibratesAndSoundsAtTheThresholdAndStopsBelow() throws Exception {
        // Warning and voice are enabled, and a threshold of 95 is stored under vibrate; the 90 dB
        // file reads below it, so nothing vibrates yet.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isEnableWarning", true).putBoolean("isEnableVoice", true)
                .putFloat("vibrate", 95).commit();
        TestSupport.useWav("peak31623.wav");
        grant();
        start();
        // A device reports the alert sample loaded; Robolectric's SoundPool waits to be told
        Field field = MainActivity.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        SoundPool soundPool = (SoundPool) field.get(activity);
        shadowOf(soundPool).notifyResourceLoaded(R.raw.alert_sound, true);
        TestSupport.readings(2);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertFalse(shadowOf(vibrator).isVibrating());

        // At the default threshold, 90 dB
        activity.sharedPreferences.edit().remove("vibrate").commit();
        TestSupport.readings(3);
        // The 90 dB reading equals the default 90 threshold, so reaching the threshold is enough
        // to start both the vibration and the alert sound.
        assertTrue(shadowOf(vibrator).isVibrating());
        assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.alert_sound));

        // The threshold moves above the reading
        activity.sharedPreferences.edit().putFloat("vibrate", 95).commit();
        TestSupport.readings(2);
        // With the threshold back at 95, two more readings stop the vibration.
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void chartMadeInCodePlotsAndDrawsReadings() {
        start();
        // The chart is built in code rather than inflated; the test passes as long as drawing
        // before and after two updates throws nothing.
        MySpectrumView chart = new MySpectrumView(activity);
        chart.setMainActivity(activity);
        chart.layout(0, 0, 700, 700);
        chart.draw(new Canvas(Bitmap.createBitmap(700, 700, Bitmap.Config.ARGB_8888)));
        chart.update(0.5f, 1);
        chart.update(1f, 1);
        chart.draw(new Canvas(Bitmap.createBitmap(700, 700, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void notchScreenKeepsTheStatusBar() {
        start();
        // Without a cutout, the window is fullscreen.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // Destroyed by hand because start() replaces controller, and tearDown would only reach the
        // new one.
        controller.pause().stop().destroy();
        // An 80-pixel top inset gives the default display a notch, and the activity built after
        // that leaves FLAG_FULLSCREEN off.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setDisplayCutout(
                new DisplayCutout(Insets.of(0, 80, 0, 0), null, null, null, null));
        start();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
