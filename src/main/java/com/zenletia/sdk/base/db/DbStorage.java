/*
 * Stores the SDK's flags and answers as booleans in the private "zenletia_sdk" SharedPreferences.
 * init must run before any read or write, since preferences is null until then.
 */
package com.zenletia.sdk.base.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store for the SDK's flags and the user's answers.
 */
public class DbStorage {

    private static DbStorage instance;
    private SharedPreferences preferences;

    public static DbStorage getInstance() {
        if (instance == null) {
            instance = new DbStorage();
        }
        return instance;
    }

    public void init(Context context) {
        preferences = context.getSharedPreferences("zenletia_sdk", Context.MODE_PRIVATE);
    }

    /**
     * Tells a stored false apart from no entry at all, which getBoolean with a default cannot do.
     */
    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply writes to disk in the background, while reads see the new value at once.
        preferences.edit().putBoolean(key, value).apply();
    }
}
