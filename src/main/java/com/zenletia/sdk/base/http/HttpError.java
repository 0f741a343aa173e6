/*
 * Failure details: message names the cause, detail holds the body when there was one, and
 * throwable holds the exception, which is null for a status failure.
 */
package com.zenletia.sdk.base.http;

public class HttpError {

    public final String message;
    public final String detail;
    public final Throwable throwable;

    public HttpError(String message, String detail, Throwable throwable) {
        this.message = message;
        this.detail = detail;
        this.throwable = throwable;
    }
}
