// Stand-in for the AppLovin SDK (an ad service, not rebuilt here): initialization only.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {

    private static AppLovinSdk instance;
    private String mediationProvider;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    /**
     * Calls back on the main thread.
     */
    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Always succeeds with an empty configuration; the real SDK contacts its servers
                // before calling back.
                listener.onSdkInitialized(new AppLovinSdkConfiguration());
            }
        });
    }
}
