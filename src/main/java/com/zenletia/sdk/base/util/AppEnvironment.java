/*
 * Lazily created singleton that caches the host package's versionName once init reads it from the
 * PackageManager; getVersionName returns null before init or when the lookup fails.
 */
package com.zenletia.sdk.base.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the host app.
 */
public class AppEnvironment {

    private static AppEnvironment instance;
    private String versionName;

    public static AppEnvironment getInstance() {
        if (instance == null) {
            instance = new AppEnvironment();
        }
        return instance;
    }

    /**
     * Call before getVersionName; calling again re-reads the value.
     */
    public void init(Context context) {
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = null;
        }
    }

    public String getVersionName() {
        return versionName;
    }
}
