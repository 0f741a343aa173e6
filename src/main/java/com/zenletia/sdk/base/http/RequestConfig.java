/*
 * Collects one request's form fields and an encrypt flag through chained setters, then passes
 * itself to SdkHttpRequest, which builds the HttpRequest.
 */
package com.zenletia.sdk.base.http;

import com.zenletia.internal.sdk.base.SdkHttpRequest;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The form fields of one request.
 */
public class RequestConfig {

    /**
     * A LinkedHashMap keeps fields in put order; putting a key again replaces its value but keeps
     * its first position.
     */
    public final Map<String, Object> params = new LinkedHashMap<>();
    public boolean encrypt;

    public RequestConfig put(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public RequestConfig setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
        return this;
    }

    public HttpRequest toRequest() {
        return new SdkHttpRequest(this);
    }
}
