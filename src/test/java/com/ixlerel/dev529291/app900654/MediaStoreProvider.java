package com.ixlerel.dev529291.app900654;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Android's media store (the `media` authority) as a device with legacy storage has it: one table
 * of files that callers name by path (_data). Robolectric's own provider refuses _data. Host
 * registers it; no job's logic lives here.
 */
public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Opened on first use, so runs that never touch the media store leave no open database. */
    private SQLiteDatabase db() {
        if (db == null) {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                    + " mime_type TEXT, _size INTEGER, is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER)");
        }
        return db;
    }

    /** An item uri (ending in its id) names one row; a table uri names them all. */
    private static String where(Uri uri, String selection) {
        if (!uri.getLastPathSegment().matches("\\d+")) return selection;
        String id = "_id=" + ContentUris.parseId(uri);
        return selection == null ? id : id + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db().query("files", projection, where(uri, selection), args, null, null, order);
    }

    @Override
    public String getType(Uri uri) {
        if (!uri.getLastPathSegment().matches("\\d+")) return "vnd.android.cursor.dir/audio";
        try (Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db().insert("files", null, values);
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db().delete("files", where(uri, selection), args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db().update("files", values, where(uri, selection), args);
    }
}
