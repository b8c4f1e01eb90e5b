/*
 * Wraps one private SharedPreferences file by name. Each write commits synchronously on the
 * calling thread, and callers get no result back.
 */
package com.miui.zeus.utils;

import android.content.Context;
import android.content.SharedPreferences;

// A named store over the app's shared preferences.
public class PrefsStore {
    private final SharedPreferences prefs;

    public PrefsStore(String name) {
        // AppContext.init must have run first; otherwise the null context makes this throw
        // NullPointerException.
        this.prefs = AppContext.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        // commit writes to disk before returning; its success flag is discarded.
        prefs.edit().putInt(key, value).commit();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public void remove(String key) {
        prefs.edit().remove(key).commit();
    }
}
