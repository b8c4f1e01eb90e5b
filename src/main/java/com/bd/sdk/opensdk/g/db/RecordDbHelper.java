package com.bd.sdk.opensdk.g.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bd.sdk.opensdk.preload.Preconditions;
import com.bd.sdk.opensdk.preload.Record;
import com.naga.support.ConfigStringDecoder;

class RecordDbHelper extends SQLiteOpenHelper implements RecordStore {
    private static final String TABLE_NAME = ConfigStringDecoder.decode("");
    private static final String COLUMN_KEY = ConfigStringDecoder.decode("");
    private static final String COLUMN_SIZE = ConfigStringDecoder.decode("");
    private static final String COLUMN_TIMESTAMP = ConfigStringDecoder.decode("");
    private static final String DB_NAME = ConfigStringDecoder.decode("");
    private static final String[] COLUMNS;

    RecordDbHelper(Context context) {
        super(context, DB_NAME, null, 1);
        Preconditions.checkNotNull(context);
    }

    private ContentValues toContentValues(Record entry) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_KEY, entry.key);
        values.put(COLUMN_SIZE, entry.size);
        values.put(COLUMN_TIMESTAMP, entry.timestamp);
        return values;
    }

    private Record toRecord(Cursor cursor) {
        String key = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_KEY));
        long size = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_SIZE));
        String timestamp = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TIMESTAMP));
        return new Record(key, size, timestamp);
    }

    @Override
    public Record get(String key) {
        Preconditions.checkNotNull(key);
        Record record = null;
        Cursor cursor = null;

        try {
            cursor = this.getReadableDatabase().query(TABLE_NAME, COLUMNS, ConfigStringDecoder.decode(""), new String[]{key}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                record = this.toRecord(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return record;
    }

    @Override
    public void put(String key, Record entry) {
        Preconditions.checkNotNull(key, entry);
        boolean exists = this.get(key) != null;
        ContentValues values = this.toContentValues(entry);
        if (exists) {
            this.getWritableDatabase().update(TABLE_NAME, values, ConfigStringDecoder.decode(""), new String[]{key});
        } else {
            this.getWritableDatabase().insert(TABLE_NAME, null, values);
        }

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Preconditions.checkNotNull(db);
        String sql = ConfigStringDecoder.decode("");
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        throw new IllegalStateException(ConfigStringDecoder.decode(""));
    }

    static {
        COLUMNS = new String[]{ConfigStringDecoder.decode(""), COLUMN_KEY, COLUMN_SIZE, COLUMN_TIMESTAMP};
    }
}
