// Stand-in for AppLovin MAX's interstitial ad (an ad service, not rebuilt here): no network, no screen.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

/**
 * Loads on the main thread: a blank ad unit id fails, any other is ready. Showing a ready ad
 * displays it and hides it again, rewarding the user of a rewarded ad before it is hidden.
 */
public class MaxInterstitialAd {

    static final String TAG = "AppLovinSdk";

    final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxAdListener listener;
    private boolean ready;
    private boolean destroyed;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                // Only a blank id fails here; MAX loads over the network and can fail for any
                // unit.
                if (TextUtils.isEmpty(adUnitId)) {
                    listener.onAdLoadFailed(adUnitId, new MaxError(204, "no fill"));
                } else {
                    ready = true;
                    listener.onAdLoaded(new MaxAd());
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                MaxAd ad = new MaxAd();
                if (!ready) {
                    listener.onAdDisplayFailed(ad, new MaxError(-23, "ad not ready"));
                    return;
                }
                ready = false;
                Log.i(TAG, "ad displayed: " + adUnitId);
                listener.onAdDisplayed(ad);
                // No screen is shown: display, reward and hide happen together, while MAX hides
                // only when the user closes the ad.
                if (listener instanceof MaxRewardedAdListener) {
                    ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward());
                }
                listener.onAdHidden(ad);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        ready = false;
        Log.i(TAG, "ad destroyed: " + adUnitId);
    }
}
