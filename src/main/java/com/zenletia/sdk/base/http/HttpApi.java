/*
 * Holds the application context for the HTTP code, which SdkConstants reads the base URL with and
 * HttpRequest opens default assets with, and hands out new RequestConfig objects.
 */
package com.zenletia.sdk.base.http;

import android.content.Context;

public class HttpApi {

    private static HttpApi instance;
    private Context context;

    public static HttpApi getInstance() {
        if (instance == null) {
            instance = new HttpApi();
        }
        return instance;
    }

    public void init(Context context) {
        // Must run before those reads; only the application context is kept.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public RequestConfig newParams() {
        return new RequestConfig();
    }
}
