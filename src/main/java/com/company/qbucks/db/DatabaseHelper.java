/*
 * A single shared SQLite helper with two tables: Channel holds a name and a type, and Language
 * holds one text column. Callers clear a table with deleteRecords and then insert rows one at a
 * time. Reads go through column, which gathers the first column of a cursor into a list and closes
 * the cursor. Lists come back in insertion order by the autoincrement id, except the distinct
 * channel list, which is sorted by name.
 */
package com.company.qbucks.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The channels (by type: TV, RADIO, ONMOVE, EVENTS) and languages that the filters offer, as
 * ChannelAndLanguageDownloadIntentService last fetched them.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "qbucks.db";
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper instance;

    /**
     * Holds only the application context. Being synchronized, racing first calls still create a
     * single instance.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Channel (id INTEGER PRIMARY KEY AUTOINCREMENT, channelName TEXT, type TEXT)");
        db.execSQL("CREATE TABLE Language (id INTEGER PRIMARY KEY AUTOINCREMENT, language TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards all rows and recreates both tables empty.
        db.execSQL("DROP TABLE IF EXISTS Channel");
        db.execSQL("DROP TABLE IF EXISTS Language");
        onCreate(db);
    }

    public void deleteRecords(String table) {
        // The table name is used as given, and the null where-clause deletes every row.
        getWritableDatabase().delete(table, null, null);
    }

    public void insertChannel(String channelName, String type) {
        ContentValues values = new ContentValues();
        values.put("channelName", channelName);
        values.put("type", type);
        getWritableDatabase().insert("Channel", null, values);
    }

    public void insertLanguage(String language) {
        ContentValues values = new ContentValues();
        values.put("language", language);
        getWritableDatabase().insert("Language", null, values);
    }

    public List<String> getChannels(String type) {
        // The type is bound as a parameter; an unknown type returns an empty list.
        return column(getReadableDatabase().rawQuery(
                "SELECT channelName FROM Channel WHERE type = ? ORDER BY id", new String[]{type}));
    }

    public List<String> getChannels() {
        // DISTINCT merges a name that is stored under more than one type.
        return column(getReadableDatabase().rawQuery(
                "SELECT DISTINCT channelName FROM Channel ORDER BY channelName", null));
    }

    public List<String> getLangues() {
        return column(getReadableDatabase().rawQuery("SELECT language FROM Language ORDER BY id", null));
    }

    public long getChannelCount() {
        // Counts rows without reading them into a list.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "Channel");
    }

    public long getLanguageCount() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "Language");
    }

    private static List<String> column(Cursor cursor) {
        List<String> values = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return values;
    }
}
