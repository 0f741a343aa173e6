/*
 * Hears how BaseSdk init ended: success, with or without a config, or failure with its cause.
 */
package com.zenletia.sdk.base;

public interface InitListener {

    /**
     * hasConfig is false when init finished without a server or cached config.
     */
    void onInitSuccess(boolean hasConfig);

    void onInitFailed(Throwable error, String message);
}
