/*
 * Starts the SDK for a host activity. init creates that activity's AdManager and starts BaseSdk
 * without a listener of its own. It then registers a listener that starts the manager's ads on
 * success and passes either outcome on to the caller.
 */
package com.zenletia.common.sdk;

import android.app.Activity;
import android.content.Context;

import com.zenletia.internal.sdk.base.SdkConfig;
import com.zenletia.sdk.base.BaseSdk;
import com.zenletia.sdk.base.InitListener;
import com.zenletia.sdk.base.util.MetaDataUtils;

/**
 * The host app's start: init loads the SDK config and then starts the ads of the activity.
 */
public class SdkCore {

    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static SdkCore instance;

    public static SdkCore getInstance() {
        if (instance == null) {
            instance = new SdkCore();
        }
        return instance;
    }

    public SdkConfig getConfig() {
        return SdkConfig.getInstance();
    }

    public static String getMetaData(Context context, String name) {
        return MetaDataUtils.getString(context, name);
    }

    /**
     * Returns the activity's AdManager at once. Its ads start once the config is in; after a
     * failed init none start. The listener, which may be null, hears the result after that.
     */
    public AdManager init(Activity activity, final InitListener listener) {
        final AdManager adManager = new AdManager(activity);
        // A null listener here; the results come through the listener added on the next line
        // instead.
        BaseSdk.getInstance().init(activity, null);
        BaseSdk.getInstance().addInitListener(new InitListener() {
            @Override
            public void onInitSuccess(boolean hasConfig) {
                // Runs before the caller's listener, so the caller hears onInitSuccess with the
                // ads already started.
                adManager.initialize();
                if (listener != null) {
                    listener.onInitSuccess(hasConfig);
                }
            }

            @Override
            public void onInitFailed(Throwable error, String message) {
                // On failure initialize is never called, so the returned manager starts no ads.
                if (listener != null) {
                    listener.onInitFailed(error, message);
                }
            }
        });
        return adManager;
    }
}
