/*
 * Declares the "ads" lib at SdkConstants.SDK_VERSION with one dependency, on "base", the name that
 * BaseSdkLib returns.
 */
package com.zenletia.internal.sdk.ads;

import com.zenletia.internal.sdk.base.SdkConstants;
import com.zenletia.internal.sdk.base.SdkLib;

/**
 * The ads lib; it needs the base lib at its own version.
 */
public class AdsSdkLib extends SdkLib {

    public AdsSdkLib() {
        super(SdkConstants.SDK_VERSION);
        addDependency("base");
    }

    @Override
    public String getName() {
        return "ads";
    }
}
