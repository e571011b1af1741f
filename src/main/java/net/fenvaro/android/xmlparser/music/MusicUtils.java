/*
 * Makes a MediaStore audio track the phone's ringtone. requestRingTone checks the write-settings
 * permission, setRingtone flags the track and writes the system ringtone setting, and query wraps
 * ContentResolver.query with an optional row limit.
 */
package net.fenvaro.android.xmlparser.music;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import net.fenvaro.promotionsdk.R;

public class MusicUtils {

    public static void requestRingTone(Activity context , long id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean settingCanWrite = Settings.System.canWrite(context);
            // Without the permission, the settings screen is opened and nothing is set, so the
            // caller must call again once the user has granted it.
            if (!settingCanWrite) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName()));
                context.startActivity(intent);
            } else {
                setRingtone(context, id);
            }
        } else {
            // Below API 23 there is no runtime check, so any failure shows up as an exception and
            // is reported in a toast.
            try {
                setRingtone(context, id);
            } catch (Exception e) {
                Toast.makeText(context, context.getResources().getString(R.string.ringtone_tip_fial), Toast.LENGTH_SHORT ).show();
            }
        }
    }

    static void setRingtone(Context context,long id) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        try {
            ContentValues values = new ContentValues(2);
            values.put("is_ringtone", "1");
            values.put("is_alarm", "1");
            // Marks the track as both ringtone and alarm. The update count is not checked, so an
            // id with no row still goes on to the query below.
            resolver.update(uri, values, null, null);
        } catch (UnsupportedOperationException ex) {
            Log.e("ContentValues", "couldn't set ringtone flag for id " + id);
            return;
        }
        String[] cursorCols = new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE};
        String where = "_id=" + id ;
        // Reads the row back to confirm the id exists and to get its title for the toast.
        Cursor cursor = query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursorCols, where, null, null);
        try {
            // The setting is written only when exactly one row matches; zero rows or a null cursor
            // leaves the system ringtone unchanged and shows no toast.
            if ((cursor != null) && (cursor.getCount() == 1)) {
                cursor.moveToFirst();
                Settings.System.putString(resolver, "ringtone", uri.toString());
                // Index 2 is TITLE in cursorCols.
                Toast.makeText(context, context.getString(R.string.ringtone_sets, cursor.getString(2)), Toast.LENGTH_SHORT ).show();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static Cursor query(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return query(context, uri, projection, selection, selectionArgs, sortOrder, 0);
    }

    public static Cursor query(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, int limit) {
        try {
            ContentResolver resolver = context.getContentResolver();
            if (resolver == null) {
                return null;
            }
            // A limit of 0 or less adds nothing, while a limit of 10 appends ?limit=10 to the URI
            // for the provider to read.
            if (limit > 0) {
                uri = uri.buildUpon().appendQueryParameter("limit", "" + limit).build();
            }
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (UnsupportedOperationException ex) {
            // provider does not support queries
        }
        // Null also comes back when the resolver is missing or the provider rejects queries, so
        // callers must check for null.
        return null;
    }

}
