/*
 * Holds the SDK version that every lib and the config report, and reads the API server's base URL.
 */
package com.zenletia.internal.sdk.base;

import com.zenletia.sdk.base.http.HttpApi;
import com.zenletia.sdk.base.util.MetaDataUtils;

public class SdkConstants {

    public static final String SDK_VERSION = "2.1.0";

    /**
     * The API server's address, from the host's meta-data com.zenletia.sdk.base_url.
     */
    public static String getBaseUrl() {
        // Reads through the context that HttpApi.init stored, so that init has to run first.
        return MetaDataUtils.getString(HttpApi.getInstance().getContext(), "com.zenletia.sdk.base_url");
    }
}
