/*
 * Wraps a single SharedPreferences file, named after the package, in a singleton that is created
 * on first use. Reads come straight from the file's values, while each put starts its own edit and
 * writes it with apply, which saves to disk asynchronously.
 */
package com.lanlevio.video.downloader;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes single values in the app's own SharedPreferences file, the one App.prefs opens.
 */
public class PrefsHelper {
    private static PrefsHelper instance;
    private final SharedPreferences preferences;

    private PrefsHelper(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static PrefsHelper getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the singleton holds no activity however it
            // was first called.
            instance = new PrefsHelper(context.getApplicationContext());
        }
        return instance;
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
