/*
 * Keeps each measurement's JSON as a row of one SQLite table, through a single SQLiteOpenHelper
 * that creates the table the first time the database is opened. getInstance hands out one shared
 * instance tied to the application context. Save, update and delete each go through the writable
 * database, and getHistoryModels reads every row back into HistoryModel objects in id order. The
 * JSON text is stored and returned as given and is never parsed here.
 */
package cn.fenvaro.tools.soundmeter.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.fenvaro.tools.soundmeter.models.HistoryModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved measurements: one table of (id, historyJson) rows, ids growing in saving order.
 */
public class MyDB {
    private static final String DB_NAME = "sound_meter.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_HISTORY = "history";

    /**
     * Replaced by getInstance when the application context differs from the one this instance was
     * built with.
     */
    private static MyDB instance;

    private final Context context;
    private final SQLiteOpenHelper helper;

    private MyDB(Context context) {
        this.context = context;
        // Opening is lazy: the database file and its table are created on the first
        // getWritableDatabase or getReadableDatabase call, not here.
        helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE_HISTORY
                        + " (id INTEGER PRIMARY KEY AUTOINCREMENT, historyJson TEXT)");
            }

            // Called only when DB_VERSION is higher than the version stored in an existing
            // database, so while it stays 1 this body is not reached.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * One instance per application, kept on the application context.
     */
    public static synchronized MyDB getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new MyDB(appContext);
        }
        return instance;
    }

    public void saveHistoryModel(HistoryModel model) {
        ContentValues values = new ContentValues();
        values.put("historyJson", model.getHistoryJson());
        // No id is put in the values, so AUTOINCREMENT assigns one larger than any id used before,
        // even one whose row was deleted.
        helper.getWritableDatabase().insert(TABLE_HISTORY, null, values);
    }

    /**
     * Every row, oldest first.
     */
    public List<HistoryModel> getHistoryModels() {
        List<HistoryModel> models = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().query(TABLE_HISTORY,
                new String[]{"id", "historyJson"}, null, null, null, null, "id ASC");
        try {
            while (cursor.moveToNext()) {
                HistoryModel model = new HistoryModel();
                // These column indexes follow the projection above: 0 is id and 1 is historyJson.
                model.setId(cursor.getInt(0));
                model.setHistoryJson(cursor.getString(1));
                models.add(model);
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    /**
     * Replaces the JSON of row id with the model's.
     */
    public void updateHistoryModel(int id, HistoryModel model) {
        ContentValues values = new ContentValues();
        values.put("historyJson", model.getHistoryJson());
        // An id that matches no row updates nothing and raises no error.
        helper.getWritableDatabase().update(TABLE_HISTORY, values, "id = ?",
                new String[]{String.valueOf(id)});
    }

    public void deleteOneHistoryModel(int id) {
        helper.getWritableDatabase().delete(TABLE_HISTORY, "id = ?",
                new String[]{String.valueOf(id)});
    }
}
