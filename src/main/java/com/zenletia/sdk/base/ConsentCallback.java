/*
 * The result of a consent request: onComplete with whether it succeeded, or onFailure with the
 * error.
 */
package com.zenletia.sdk.base;

public interface ConsentCallback {

    void onComplete(boolean success);

    void onFailure(Throwable error, String description);
}
