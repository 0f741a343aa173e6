/*
 * Pairs an answer's parsed Json with its text, as HttpRequest passes it to callbacks and returns
 * it from the cache.
 */
package com.zenletia.sdk.base.http;

import com.zenletia.sdk.base.util.Json;

/**
 * raw is the body text of a server answer, and null for a cached or default one.
 */
public class HttpResponse {

    public final Json data;
    public final String raw;

    public HttpResponse(Json data, String raw) {
        this.data = data;
        this.raw = raw;
    }
}
