/*
 * Holds the application context that DbHelper opens databases with; init must run before any
 * DbHelper.getDatabase call.
 */
package com.zenletia.sdk.base.db;

import android.content.Context;

/**
 * Keeps the application context that the SDK's databases open with.
 */
public class DbManager {

    private static DbManager instance;
    private Context context;

    public static DbManager getInstance() {
        if (instance == null) {
            instance = new DbManager();
        }
        return instance;
    }

    public void init(Context context) {
        // Only the application context is kept, so no activity is held for the life of the
        // process.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
