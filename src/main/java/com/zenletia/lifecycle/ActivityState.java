/*
 * The lifecycle states that ActivityLifecycle records, one for each callback it tracks.
 */
package com.zenletia.lifecycle;

public enum ActivityState {
    CREATED, STARTED, RESUMED, PAUSED, STOPPED, DESTROYED
}
