/*
 * Single-method callback that receives one result value of type T.
 */
package com.zenletia.common.sdk;

public interface ResultCallback<T> {
    void onResult(T result);
}
