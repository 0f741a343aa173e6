/*
 * An HttpRequest that exposes its RequestConfig, which the base class keeps protected, to code
 * outside the http package.
 */
package com.zenletia.internal.sdk.base;

import com.zenletia.sdk.base.http.HttpRequest;
import com.zenletia.sdk.base.http.RequestConfig;

/**
 * A request built from a RequestConfig, which it gives back.
 */
public class SdkHttpRequest extends HttpRequest {

    public SdkHttpRequest(RequestConfig config) {
        super(config);
    }

    public RequestConfig getConfig() {
        return config;
    }
}
