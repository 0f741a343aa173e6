/*
 * Registered on the Application, it keeps a holder for each live activity with its last state, and
 * a list of callbacks that wait for a state. A new callback is first matched against the
 * activities already in that state. Every later lifecycle event updates the activity's holder and
 * then runs each waiting callback for that state. init must run before any events arrive; until
 * then, a new callback finds no activities and only waits.
 */
package com.zenletia.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the states of the app's activities and calls back when one is in a wanted state.
 */
public class ActivityLifecycle implements Application.ActivityLifecycleCallbacks {

    private static ActivityLifecycle instance;
    /**
     * Holders of the activities seen and not yet destroyed, in the order of their first event.
     */
    private final List<ActivityHolder> activities = new ArrayList<>();
    /**
     * Callbacks still waiting; a once callback leaves this list when it fires.
     */
    private final List<Waiting> callbacks = new ArrayList<>();

    public static ActivityLifecycle getInstance() {
        if (instance == null) {
            instance = new ActivityLifecycle();
        }
        return instance;
    }

    public void init(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
    }

    /**
     * Calls back at once for an activity in that state now, else for the next one to reach it.
     * With once, the callback is removed after its first call.
     */
    public void addCallback(ActivityState state, ActivityCallback callback, boolean once) {
        Waiting waiting = new Waiting(state, callback, once);
        // Iterates a copy, so changes made to the list while callbacks run do not disturb the
        // loop.
        for (ActivityHolder holder : new ArrayList<>(activities)) {
            if (holder.state == state) {
                callback.onActivity(holder);
                // With once, only the first matching activity is called back and the callback is
                // not kept. Without once, every matching activity is called back, and the callback
                // then also waits for later events.
                if (once) {
                    return;
                }
            }
        }
        callbacks.add(waiting);
    }

    private void onState(Activity activity, ActivityState state) {
        ActivityHolder holder = null;
        // There is no break, so if an activity were listed twice, the last holder would win.
        for (ActivityHolder each : activities) {
            if (each.getActivity() == activity) {
                holder = each;
            }
        }
        if (holder == null) {
            // An activity first seen in a later state, such as one already open when init ran,
            // gets its holder here.
            holder = new ActivityHolder(activity, state);
            activities.add(holder);
        }
        holder.state = state;
        // The destroyed holder is dropped from the list but is still passed to the DESTROYED
        // callbacks below.
        if (state == ActivityState.DESTROYED) {
            activities.remove(holder);
        }
        for (Waiting waiting : new ArrayList<>(callbacks)) {
            if (waiting.state == state) {
                // A once callback is removed before it runs, so it cannot fire twice even if it
                // triggers another event of the same state.
                if (waiting.once) {
                    callbacks.remove(waiting);
                }
                waiting.callback.onActivity(holder);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        onState(activity, ActivityState.CREATED);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        onState(activity, ActivityState.STARTED);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        onState(activity, ActivityState.RESUMED);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        onState(activity, ActivityState.PAUSED);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        onState(activity, ActivityState.STOPPED);
    }

    /**
     * Saving state is not tracked, so it changes no holder.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        onState(activity, ActivityState.DESTROYED);
    }

    private static class Waiting {
        final ActivityState state;
        final ActivityCallback callback;
        final boolean once;

        Waiting(ActivityState state, ActivityCallback callback, boolean once) {
            this.state = state;
            this.callback = callback;
            this.once = once;
        }
    }
}
