/*
 * Looks up and saves the Record of a download by key; open builds the implementation from a
 * Context.
 */
package com.bd.sdk.opensdk.g.db;

import android.content.Context;

import com.bd.sdk.opensdk.preload.Record;

public interface RecordStore {
    Record get(String key);

    void put(String key, Record entry);

    static RecordStore open(Context context) {
        return new RecordDbHelper(context);
    }
}
