/*
 * Declares the "base" lib at SdkConstants.SDK_VERSION, with no dependencies of its own.
 */
package com.zenletia.internal.sdk.base;

/**
 * The base lib, which the other libs depend on.
 */
public class BaseSdkLib extends SdkLib {

    public BaseSdkLib() {
        super(SdkConstants.SDK_VERSION);
    }

    @Override
    public String getName() {
        return "base";
    }
}
