/*
 * Robolectric tests of MusicUtils.requestRingTone against the Media provider registered under the
 * media authority. With write-settings access allowed, audio row 5 is flagged as ringtone and
 * alarm, its content URI is stored as the system ringtone, and a toast names its title. With
 * access refused, the system's manage-write-settings screen is opened for the package and nothing
 * is written.
 */
package net.fenvaro.android.xmlparser.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.fenvaro.promotionsdk.R;

@RunWith(RobolectricTestRunner.class)
public class MusicUtilsTest {

    /** Test scaffolding: a MediaStore with one audio row (id 5, "Bell") that records updates. */
    public static class Media extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance, so the test can only read what
         * the resolver passed through shared fields. They keep their values across tests unless
         * reset.
         */
        static Uri updatedUri;
        static ContentValues updated;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] cols, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(cols);
            // Only the exact selection "_id=5" returns a row. addRow throws unless the projection
            // has exactly three columns, and the values fill them in order as id, file path and
            // title.
            if ("_id=5".equals(where)) {
                cursor.addRow(new Object[]{5, "/sdcard/Ringtones/bell.mp3", "Bell"});
            }
            return cursor;
        }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) {
            updatedUri = uri;
            updated = values;
            // Reports one row updated regardless of the URI or selection.
            return 1;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
    }

    /** Sets the "modify system settings" access the system's write-settings screen grants. */
    private static Activity withWriteSettings(int mode) {
        Robolectric.setupContentProvider(Media.class, "media");
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Sets the write-settings app op for this uid and package to the given mode: MODE_ALLOWED
        // grants access and MODE_ERRORED refuses it.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), activity.getPackageName(), mode);
        return activity;
    }

    @Test
    public void withWriteSettingsTheRowBecomesTheRingtone() {
        Activity activity = withWriteSettings(AppOpsManager.MODE_ALLOWED);
        MusicUtils.requestRingTone(activity, 5);
        // Row id 5 is appended to the external audio collection URI.
        assertEquals("content://media/external/audio/media/5", Media.updatedUri.toString());
        assertEquals("1", Media.updated.getAsString("is_ringtone"));
        assertEquals("1", Media.updated.getAsString("is_alarm"));
        assertEquals(Media.updatedUri.toString(), Settings.System.getString(activity.getContentResolver(), "ringtone"));
        // The toast text is the ringtone_sets string formatted with the row's title, "Bell".
        assertEquals(activity.getString(R.string.ringtone_sets, "Bell"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutWriteSettingsItOpensTheSystemScreenAndSetsNothing() {
        // Cleared first because updated is static and an earlier test may have filled it.
        Media.updated = null;
        Activity activity = withWriteSettings(AppOpsManager.MODE_ERRORED);
        MusicUtils.requestRingTone(activity, 5);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, intent.getAction());
        // The screen is opened for the app's own package, passed as a package: URI.
        assertEquals("package:fenvaro.app.tools.soundmeter.noisedetector", intent.getDataString());
        assertNull(Media.updated);
        assertNull(Settings.System.getString(activity.getContentResolver(), "ringtone"));
    }
}
