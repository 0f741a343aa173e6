/*
 * Base for readers that take a version number out of a parsed config; the preferNewer flag is
 * fixed at construction and read by callers.
 */
package com.zenletia.sdk.base.http;

import com.zenletia.sdk.base.util.Json;

/**
 * Reads the version of a cached answer. With preferNewer, the cache and the default data are
 * compared and the higher version is used.
 */
public abstract class VersionReader {

    public final boolean preferNewer;

    public VersionReader(boolean preferNewer) {
        this.preferNewer = preferNewer;
    }

    public abstract long readVersion(Json config);
}
