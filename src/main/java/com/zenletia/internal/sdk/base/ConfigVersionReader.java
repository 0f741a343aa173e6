/*
 * Reads a config's version from data.version, giving 0 when it is missing, and passes true to the
 * VersionReader constructor.
 */
package com.zenletia.internal.sdk.base;

import com.zenletia.sdk.base.http.VersionReader;
import com.zenletia.sdk.base.util.Json;

public class ConfigVersionReader extends VersionReader {

    public ConfigVersionReader() {
        super(true);
    }

    @Override
    public long readVersion(Json config) {
        return config.get("data").get("version").getLong(0L);
    }
}
