/*
 * Pairs an activity with its last reported state; state is package-private, so that only code in
 * the lifecycle package updates it as events arrive.
 */
package com.zenletia.lifecycle;

import android.app.Activity;

/**
 * An activity of the app and the lifecycle state it is in.
 */
public class ActivityHolder {

    private final Activity activity;
    ActivityState state;

    ActivityHolder(Activity activity, ActivityState state) {
        this.activity = activity;
        this.state = state;
    }

    public Activity getActivity() {
        return activity;
    }
}
