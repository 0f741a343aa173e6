/*
 * Reads one application-level meta-data entry from the manifest through PackageManager with
 * GET_META_DATA.
 */
package com.zenletia.sdk.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MetaDataUtils {

    /**
     * The application's manifest meta-data value as text, or null when it is not set.
     */
    public static String getString(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none; non-string entries are turned into
            // text, e.g. the integer 5 gives "5".
            Object value = info.metaData == null ? null : info.metaData.get(name);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
