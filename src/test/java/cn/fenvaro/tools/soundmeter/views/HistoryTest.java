/*
 * Robolectric tests for saving a measurement from MainActivity and for the HistoryActivity list:
 * joining recorded segments, keeping or dropping audio, listing, editing, deleting, playing and
 * sharing rows. setUp resets static state; main builds MainActivity, and tearDown shuts it down
 * when it was built. TestSupport.readings advances the meter and useWav picks the input file. The
 * save and audio helpers write rows and files straight into MyDB and the app's sound_meter folder,
 * so list tests need no recording. stored decodes each database row from JSON into History, and
 * row and text read the views of bound list rows.
 */
package cn.fenvaro.tools.soundmeter.views;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.fenvaro.tools.soundmeter.R;
import cn.fenvaro.tools.soundmeter.TestSupport;
import cn.fenvaro.tools.soundmeter.activity.MainActivity;
import cn.fenvaro.tools.soundmeter.db.MyDB;
import cn.fenvaro.tools.soundmeter.models.History;
import cn.fenvaro.tools.soundmeter.models.HistoryModel;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Saving from MainActivity and the history screen. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * Fixed start time for rows written by save; a real recording must start after it.
     */
    private static final long START = 1700000000000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private MainActivity main() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(0);
        return controller.get();
    }

    /**
     * Advances the main looper by ms and runs every task due by then; 0 runs only what is already
     * due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The started intent for the given screen, skipping others (ads). */
    private static Intent started(Activity a, Class<?> type) {
        Intent i;
        do {
            i = shadowOf(a).getNextStartedActivity();
        } while (i != null && !new ComponentName(a, type).equals(i.getComponent()));
        return i;
    }

    private List<History> stored() {
        List<History> list = new java.util.ArrayList<>();
        for (HistoryModel m : MyDB.getInstance(app).getHistoryModels()) {
            // Each row stores a History as JSON text.
            list.add(new Gson().fromJson(m.getHistoryJson(), History.class));
        }
        return list;
    }

    private void save(String title, String path) {
        History h = new History();
        h.setTitle(title);
        h.setStartTime(START);
        // 65900 ms shows as "01:05" in the list, so the leftover 900 ms is dropped.
        h.setDuration(65900);
        h.setStatu("Loud");
        h.setMinValue(50.5f);
        h.setAvgValue(60.9f);
        h.setMaxValue(70);
        h.setPath(path);
        HistoryModel m = new HistoryModel();
        m.setHistoryJson(new Gson().toJson(h));
        MyDB.getInstance(app).saveHistoryModel(m);
    }

    /**
     * A one-byte file is enough for a row's path to exist on disk.
     */
    private String audio(String name) throws Exception {
        File f = new File(app.getExternalFilesDir("sound_meter"), name);
        Files.write(f.toPath(), new byte[]{1});
        return f.getPath();
    }

    private static HistoryActivity open(Intent intent) {
        HistoryActivity a = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
        // 100 ms lets the list bind its first rows.
        idle(100);
        return a;
    }

    private static View row(HistoryActivity a, int i) {
        // Only rows that are laid out have a holder, so i must be on screen.
        return a.recyclerView.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void saveAsksOnceKeepsJoinedAudioAndOpensHistory() throws Exception {
        // The permission lets MainActivity start recording as soon as it is set up.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = main();
        File segments = new File(Environment.getExternalStorageDirectory(), "AudioRecord");
        TestSupport.readings(10);
        // Pausing ends the first segment, so temp0.amr is complete when it is read.
        main.findViewById(R.id.pause_img).performClick();
        byte[] first = Files.readAllBytes(new File(segments, "temp0.amr").toPath());
        main.findViewById(R.id.start_img).performClick();
        TestSupport.readings(2);
        main.findViewById(R.id.save_img).performClick();
        // The first save asks whether to keep the audio, using the tip_media text.
        AlertDialog d = dialog();
        assertEquals(main.getString(R.string.tip_media),
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(BUTTON_POSITIVE).performClick();
        idle(0);
        assertNotNull(started(main, HistoryActivity.class));
        History h = stored().get(0);
        // The recording started at the current clock, which is later than START, and its readings
        // span at least a second.
        assertTrue(h.getDuration() >= 1000 && h.getStartTime() > START);
        assertEquals(main.getString(R.string.level_60), h.getStatu());
        // Values are truncated to whole numbers; with the default input every reading is 60.
        assertEquals("60 60 60", (int) h.getMinValue() + " " + (int) h.getAvgValue() + " " + (int) h.getMaxValue());
        // One AMR-WB header, then every segment's audio (1600 bytes a reading): the second
        // (shorter) segment follows the first without its header; the segments are deleted
        assertTrue(h.getPath().startsWith(main.getExternalFilesDir("sound_meter").getPath()) && h.getPath().endsWith(".amr"));
        // The AMR-WB header is the first 9 bytes of a segment.
        assertEquals("#!AMR-WB\n", new String(first, 0, 9, StandardCharsets.US_ASCII));
        byte[] out = Files.readAllBytes(new File(h.getPath()).toPath());
        // tail counts the bytes after the first segment. For example, two readings of 1600 bytes
        // give 3200.
        int tail = out.length - first.length;
        assertEquals(0, tail % 1600);
        assertArrayEquals(first, Arrays.copyOf(out, first.length));
        // The appended bytes are compared with the first segment's bytes after its 9-byte header.
        assertArrayEquals(Arrays.copyOfRange(first, 9, 9 + tail), Arrays.copyOfRange(out, first.length, out.length));
        assertEquals(0, segments.list().length);
        // Under a second: no second question, a toast, nothing stored
        main.findViewById(R.id.start_img).performClick();
        main.findViewById(R.id.save_img).performClick();
        // The latest dialog is still the first one, so no second question was shown.
        assertSame(d, dialog());
        assertEquals(main.getString(R.string.time_too_short), ShadowToast.getTextOfLatestToast());
        assertEquals(1, stored().size());
    }

    @Test
    public void saveWithoutAudioDeletesSegments() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = main();
        TestSupport.readings(11);
        main.findViewById(R.id.save_img).performClick();
        // Declining to keep audio stores the row with a null path and leaves both folders empty.
        dialog().getButton(BUTTON_NEGATIVE).performClick();
        idle(0);
        assertNull(stored().get(0).getPath());
        assertEquals(0, new File(Environment.getExternalStorageDirectory(), "AudioRecord").list().length);
        assertEquals(0, main.getExternalFilesDir("sound_meter").list().length);

        // A second measurement, louder, is stored with its own statistics
        TestSupport.useWav("peak31623.wav");
        main.findViewById(R.id.start_img).performClick();
        TestSupport.readings(11);
        main.findViewById(R.id.save_img).performClick();
        History h = stored().get(1);
        assertEquals("90 90 90", (int) h.getMinValue() + " " + (int) h.getAvgValue() + " " + (int) h.getMaxValue());
        assertEquals(main.getString(R.string.level_90), h.getStatu());
    }

    @Test
    public void saveSkipsASegmentThatNeverStarted() throws Exception {
        // With tip_isMedia false and isMedia true, saving keeps the audio without asking, so no
        // button is pressed below.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("tip_isMedia", false).putBoolean("isMedia", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // An input file that does not exist makes the first segment fail to start, which the
        // start_fail toast shows.
        TestSupport.useWav("missing.wav");
        MainActivity main = main();
        assertEquals(main.getString(R.string.start_fail), ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.pause_img).performClick();
        TestSupport.useWav("peak1000.wav");
        main.findViewById(R.id.start_img).performClick();
        TestSupport.readings(11);
        main.findViewById(R.id.save_img).performClick();
        // The empty segment adds nothing; the good one follows without its header
        byte[] out = Files.readAllBytes(new File(stored().get(0).getPath()).toPath());
        // mic.wav holds the path of the input file in use.
        byte[] wav = Files.readAllBytes(new File(System.getProperty("mic.wav")).toPath());
        assertEquals(0, out.length % 1600);
        // The file starts with the first 1600 bytes of WAV data after its 44-byte header, so the
        // failed segment added nothing before it.
        assertArrayEquals(Arrays.copyOfRange(wav, 44, 44 + 1600), Arrays.copyOf(out, 1600));
    }

    @Test
    public void historyListsEverySavedRow() throws Exception {
        // With no rows, the list is empty; open(null) builds the screen without an intent.
        assertEquals(0, open(null).recyclerView.getAdapter().getItemCount());
        save(null, null);
        save("Street", null);
        MainActivity main = main();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_history, 0);
        // Opens the list from the intent the drawer's history entry started.
        HistoryActivity a = open(started(main, HistoryActivity.class));
        View r = row(a, 0);
        assertEquals("1.", text(r, R.id.pos_tv));
        // A row without a title shows its start time in that view; the titled row shows "Street"
        // there instead.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(new Date(START)), text(r, R.id.start_time_tv));
        assertEquals("Duration: 01:05", text(r, R.id.duration_tv));
        assertEquals("Status: Loud", text(r, R.id.statu_tv));
        // The minimum 50.5 and average 60.9 show as 50 and 60.
        assertEquals("50 MIN 60 AVG 70 MAX", text(r, R.id.min_tv) + " " + text(r, R.id.avg_tv) + " " + text(r, R.id.max_tv));
        assertEquals("2. Street", text(row(a, 1), R.id.pos_tv) + " " + text(row(a, 1), R.id.start_time_tv));
    }

    @Test
    public void deleteRemovesRowFileAndDatabaseRow() throws Exception {
        String path = audio("a.amr");
        save("A", path);
        save("B", null);
        HistoryActivity a = open(null);
        row(a, 0).findViewById(R.id.delete_img).performClick();
        dialog().getButton(BUTTON_POSITIVE).performClick();
        // Deleting removes the first row; "B" moves to position 1 and a.amr is removed from disk.
        idle(100);
        assertEquals(1, a.recyclerView.getAdapter().getItemCount());
        assertEquals("1. B", text(row(a, 0), R.id.pos_tv) + " " + text(row(a, 0), R.id.start_time_tv));
        assertFalse(new File(path).exists());
        // A fresh screen reads the database again, which shows the row is gone there too.
        a = open(null);
        assertEquals(1, a.recyclerView.getAdapter().getItemCount());
        assertEquals("B", text(row(a, 0), R.id.start_time_tv));
    }

    private void edit(HistoryActivity a, String title) {
        row(a, 0).findViewById(R.id.iv_edit).performClick();
        AlertDialog d = dialog();
        // A null title leaves the field as the dialog filled it.
        if (title != null) {
            ((EditText) d.findViewById(R.id.et_history_title)).setText(title);
        }
        d.getButton(BUTTON_POSITIVE).performClick();
        idle(100);
    }

    @Test
    public void editTitleStoresOnlyANewNonEmptyTitle() throws Exception {
        save(null, null);
        HistoryActivity a = open(null);
        // Confirming the unchanged dialog, then an empty title, leaves the stored title null.
        edit(a, null);
        edit(a, "");
        assertNull(stored().get(0).getTitle());
        edit(a, "Lab");
        assertEquals("Lab", text(row(a, 0), R.id.start_time_tv));
        assertEquals("Lab", stored().get(0).getTitle());
    }

    @Test
    public void playAndPauseKeptRecording() throws Exception {
        String path = audio("p.amr");
        // Tells the shadow player that this path lasts 5000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        save("P", path);
        save("Q", null);
        HistoryActivity a = open(null);
        // A row without a path hides its play button.
        assertEquals(View.GONE, row(a, 1).findViewById(R.id.path_img_play).getVisibility());
        View r = row(a, 0);
        ProgressBar bar = r.findViewById(R.id.pgBar_audio);
        r.findViewById(R.id.path_img_play).performClick();
        idle(1000);
        assertEquals(View.GONE, r.findViewById(R.id.path_img_play).getVisibility());
        assertEquals(View.VISIBLE, r.findViewById(R.id.path_img_stop).getVisibility());
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(5000, bar.getMax());
        // After 1000 ms of playback the bar should be near 1000; 800 leaves room for the update
        // interval.
        assertTrue(bar.getProgress() >= 800);
        r.findViewById(R.id.path_img_stop).performClick();
        idle(100);
        // After stopping, the bar holds its position for a further second.
        int at = bar.getProgress();
        idle(1000);
        assertEquals(at, bar.getProgress());
        assertEquals(View.VISIBLE, r.findViewById(R.id.path_img_play).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.path_img_stop).getVisibility());
    }

    @Test
    public void playToEndReleasesThePlayerAndAnUnplayableRecordingShowsPlay() throws Exception {
        List<MediaPlayer> players = new java.util.ArrayList<>();
        // Collects every MediaPlayer in creation order so their states can be checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        String path = audio("e.amr");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        String gone = audio("gone.amr");
        // Playing this path raises an IOException in the shadow player.
        ShadowMediaPlayer.addException(DataSource.toDataSource(gone), new IOException("no such file"));
        save("E", path);
        save("G", gone);
        HistoryActivity a = open(null);
        row(a, 0).findViewById(R.id.path_img_play).performClick();
        idle(1500);
        // 1500 ms is past the 1000 ms length, so the first player has ended and been released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        // Tapping play again after the end shows stop again.
        row(a, 0).findViewById(R.id.path_img_play).performClick();
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.path_img_stop).getVisibility());

        View r = row(a, 1);
        r.findViewById(R.id.path_img_play).performClick();
        idle(100);
        r = row(a, 1);
        assertEquals(View.VISIBLE, r.findViewById(R.id.path_img_play).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.path_img_stop).getVisibility());
        // Index 2 is the third player: one each for the two plays of "E", then one for "G". Its
        // failure ends it, and the row shows play again.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(2)).getState());
    }

    @Test
    public void shareSendsFileProviderUri() throws Exception {
        save("S", audio("s.amr"));
        // With the storage permission already granted, sharing goes straight to the chooser.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        HistoryActivity a = open(null);
        row(a, 0).findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file in sound_meter is shared as a content Uri through the app's FileProvider.
        assertEquals("content://fenvaro.app.tools.soundmeter.noisedetector.fileprovider/sound_meter/s.amr", uri.toString());
    }

    @Test
    public void shareWithoutPermissionAsksThenOffersSettingsOrClose() throws Exception {
        save("S", audio("s.amr"));
        HistoryActivity a = open(null);
        row(a, 0).findViewById(R.id.iv_share).performClick();
        // Without permission, sharing first requests it, and the request includes
        // WRITE_EXTERNAL_STORAGE.
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        int[] refused = {PERMISSION_DENIED, PERMISSION_DENIED};
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        // After a refusal, the dialog's negative button opens this app's settings page.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + a.getPackageName(), settings.getDataString());
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        // After a second refusal, the positive button closes the history screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertTrue(a.isFinishing());
    }
}
