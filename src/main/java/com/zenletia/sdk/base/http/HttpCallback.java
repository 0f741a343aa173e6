/*
 * HttpRequest.execute posts onSuccess for a 2xx answer that parses, and onFailure for other
 * statuses, network errors and bodies that do not parse.
 */
package com.zenletia.sdk.base.http;

/**
 * Called on the main thread.
 */
public interface HttpCallback {

    void onSuccess(HttpRequest request, HttpResponse response);

    void onFailure(HttpRequest request, HttpError error);
}
