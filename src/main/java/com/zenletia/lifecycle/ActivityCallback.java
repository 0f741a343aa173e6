/*
 * The callback that ActivityLifecycle runs with the holder of an activity that is in the state the
 * callback waits for.
 */
package com.zenletia.lifecycle;

public interface ActivityCallback {

    void onActivity(ActivityHolder activity);
}
