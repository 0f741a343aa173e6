/*
 * The abstract face of the SDK. Callers reach it through getInstance, which always builds a
 * BaseSdkInitializer, and use it to init, to hear the init result, to check the policy and to show
 * a loading dialog.
 */
package com.zenletia.sdk.base;

import android.app.Activity;
import android.content.Context;

import com.zenletia.internal.sdk.base.BaseSdkInitializer;
import com.zenletia.sdk.base.ui.LoadingDialog;

/**
 * The SDK's entry point. The one instance is a BaseSdkInitializer.
 */
public abstract class BaseSdk {

    private static volatile BaseSdk instance;

    public Listener listener;
    /**
     * How long init waits for the server config before it falls back to the cache, in ms.
     */
    public int initTimeout = 5000;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock keeps two threads from both creating one.
     */
    public static BaseSdk getInstance() {
        if (instance == null) {
            synchronized (BaseSdk.class) {
                if (instance == null) {
                    instance = new BaseSdkInitializer();
                }
            }
        }
        return instance;
    }

    public abstract void init(Context context, InitListener listener);

    public abstract void addInitListener(InitListener listener);

    public abstract int getState();

    public abstract boolean checkPolicy(Activity activity);

    public abstract LoadingDialog showLoading(Activity activity);

    public abstract void setPluginNames(String[] pluginNames);

    public interface Listener {
    }
}
