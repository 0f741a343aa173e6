/*
 * Base type that each loaded library extends, holding its version, the names of the libraries it
 * depends on, and two hooks that do nothing by default. The initializer checks the dependencies
 * and sorts by them, then calls onPreInit and later onSdkInit.
 */
package com.zenletia.internal.sdk.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class SdkLib {

    public Version version;
    public List<Dependency> dependencies;

    public SdkLib(String version) {
        this.version = new Version(version);
    }

    public Version getVersion() {
        return version;
    }

    public abstract String getName();

    /**
     * The minimum version is this library's own version. For example, a library at "1.2.0" calling
     * addDependency("base") needs base at 1.2.0 or higher, checked with compareTo.
     */
    public void addDependency(String sdkName) {
        Dependency dependency = new Dependency(sdkName, version.getValue());
        if (dependencies == null) {
            dependencies = new ArrayList<>(2);
        }
        dependencies.add(dependency);
    }

    public int getDependencyCount() {
        return dependencies == null ? 0 : dependencies.size();
    }

    /**
     * The list is null until addDependency is called, so callers check getDependencyCount first.
     */
    public Dependency getDependency(int index) {
        return dependencies.get(index);
    }

    public void onPreInit(Context context) {

    }

    public void onSdkInit(Context context) {

    }

    public static class Dependency {

        public final String name;
        public final Version minVersion;

        public Dependency(String name, String minVersion) {
            this.name = name;
            this.minVersion = new Version(minVersion);
        }
    }
}
