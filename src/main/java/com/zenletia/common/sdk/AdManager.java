/*
 * Runs an activity's AppLovin MAX ads, Firebase analytics and login callbacks. The SDK callback
 * started by initialize builds one rewarded and one interstitial holder per configured group key,
 * sets initialized and runs any queued action. Until then the show calls return without effect,
 * except showBanner, which queues itself. A placement is used directly as the lookup key, or the
 * test group from manifest metadata replaces it when one is set, and the empty key is the
 * fallback. The no-ads flag, set from login results, blocks banners and interstitials but not
 * rewarded ads.
 */
package com.zenletia.common.sdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenletia.internal.sdk.base.SdkConfig;
import com.zenletia.sdk.base.ConsentCallback;
import com.zenletia.sdk.base.ConsentManager;
import com.zenletia.sdk.base.dialog.ConsentDialog;
import com.zenletia.sdk.login.LoginListener;
import com.zenletia.sdk.login.LoginManager;
import com.zenletia.sdk.login.bean.ErrorInfo;
import com.zenletia.sdk.login.bean.UserInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class AdManager {
    Activity activity;
    protected SdkConfig config;
    private FirebaseAnalytics analytics;

    private MaxAdView bannerView;
    private FrameLayout bannerContainer;

    private String bannerPlacement;

    private boolean noAds;
    private Map<String, RewardedAdHolder> rewardedAds;
    private Map<String, InterstitialAdHolder> interstitialAds;
    private int defaultDelayMs = 1000;
    /**
     * Time in milliseconds when an interstitial was last closed, keyed by the placement passed to
     * showInterstitial rather than the group key; read there to enforce the gap between shows.
     */
    private Map<String, Long> lastShownTimes = new HashMap<String, Long>();
    /**
     * Manifest metadata value; when non-empty it replaces the placement as the lookup key for
     * every ad type.
     */
    private String testGroup;
    private boolean initialized = false;
    /**
     * Holds only the most recent action queued before initialization; a second queued action
     * overwrites the first.
     */
    private Runnable pendingAction = null;

    AdManager(Activity activity) {
        this.activity = activity;
        this.config = SdkCore.getInstance().getConfig();
    }

    void onStart() {
    }

    void onStop() {
    }

    public void onDestroy() {
        releaseAds();
    }

    public void onNewIntent(Intent intent) {
    }

    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
    }

    /**
     * Runs on the caller's thread if that is the main thread, otherwise posts to the UI thread.
     * After a completed consent request the action runs whatever the success flag; any state other
     * than 1 or 2, or a failed request, drops it.
     */
    private void runAfterConsent(Runnable action) {
        Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                int state = ConsentManager.getInstance().getConsentState();

                // State 1 requests consent first, state 2 runs the action directly.
                switch (state) {
                    case 1: {
                        ConsentManager.getInstance().requestConsent(new ConsentCallback() {
                            @Override
                            public void onComplete(boolean success) {
                                action.run();
                            }
                            @Override
                            public void onFailure(Throwable error, String description) {
                            }
                        });
                        break;
                    }
                    case 2: {
                        action.run();
                        break;
                    }
                }
            }
        };
        // Comparing thread ids skips the post when already on the main thread, so the action then
        // runs before this method returns.
        long currentThreadId = Thread.currentThread().getId();
        long mainThreadId = Looper.getMainLooper().getThread().getId();
        if (currentThreadId == mainThreadId) {
            wrapper.run();
        } else {
            activity.runOnUiThread(wrapper);
        }
    }

    /**
     * Always posts, even from the UI thread, so the action runs later. Before initialization the
     * action is parked in pendingAction and run by the SDK callback in initialize.
     */
    private void runWhenInitialized(Runnable action) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (initialized) {
                    action.run();
                } else {
                    pendingAction = action;
                }
            }
        });
    }

    void onPause() {
    }

    void onResume() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every activity result to the login manager unfiltered; the ad code uses none of
        // them.
        LoginManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Destroys each rewarded and interstitial ad unit; the rewarded map is also emptied, so later
     * rewarded shows find no holder.
     */
    void releaseAds() {
        if (rewardedAds != null) {
            for (Map.Entry<String, RewardedAdHolder> entry : rewardedAds.entrySet()) {
                entry.getValue().destroy();
            }
            rewardedAds.clear();
        }
        if (interstitialAds != null) {
            for (Map.Entry<String, InterstitialAdHolder> entry : interstitialAds.entrySet()) {
                entry.getValue().destroy();
            }
        }
    }

    /**
     * The activity parameter, not the field, hosts the dialog.
     */
    public void showConsentDialog(Activity activity) {
        runAfterConsent(new Runnable() {
            @Override
            public void run() {
                // The consentDialog field keeps a second dialog from opening while one is showing;
                // the dismiss listener clears it so the dialog can open again later.
                if (consentDialog == null && ConsentDialog.shouldShow()) {
                    consentDialog = ConsentManager.getInstance().showConsentDialog(activity);
                    consentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            consentDialog = null;
                        }
                    });
                }
            }
        });
    }

    private ConsentDialog consentDialog;

    /**
     * Checks run in order: not initialized, no interstitial map or no-ads each return silently,
     * then the per-placement gap, then the holder lookup.
     */
    public void showInterstitial(String placement) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!initialized) {
                    return;
                }
                if (interstitialAds == null) {
                    return;
                }

                if (isNoAds()) {
                    return;
                }

                // The setting is "min" or "min,max" in seconds, each part parsed as a float. A
                // placement without its own setting (null) uses the one under the empty key, and
                // an empty setting disables the gap.
                String adPartTime = config.getInterstitialAdPartTime(placement);
                if (adPartTime == null) {
                    adPartTime = config.getInterstitialAdPartTime("");
                }

                if (!TextUtils.isEmpty(adPartTime)) {
                    String[] times = adPartTime.split(",");
                    float start, end;
                    if (times.length > 1) {
                        start = Float.parseFloat(times[0]);
                        end = Float.parseFloat(times[1]);
                    } else {
                        start = Float.parseFloat(times[0]);
                        end = start;
                    }

                    // A fresh random gap is drawn on every call. Example: "30,60" with nextFloat
                    // 0.5 gives 45 s, so a call within 45000 ms of the last close returns; "30"
                    // always gives 30 s.
                    float partTime = start + (end - start) * new Random().nextFloat();
                    Long lastShownTime = lastShownTimes.get(placement);
                    // A placement never closed before has no entry and is never blocked.
                    if (lastShownTime != null) {
                        long interval = System.currentTimeMillis() - lastShownTime;
                        if (interval < partTime * 1000) {
                            return;
                        }
                    }
                }

                // With a test group set, every placement resolves to that group's holder; an
                // unknown key falls back to the empty-key holder, and if that is missing nothing
                // is shown.
                String key = TextUtils.isEmpty(testGroup) ? placement : testGroup;
                InterstitialAdHolder adHolder = interstitialAds.get(key);
                if (adHolder == null) {
                    adHolder = interstitialAds.get("");
                }
                if (adHolder != null) {
                    adHolder.show(placement);
                }
            }
        });
    }

    /**
     * No-ads does not skip rewarded ads. When the config skips reward video the callback gets true
     * at once without an ad. In the early returns, with no holder found, or when the holder has no
     * ready ad, the callback is not invoked.
     */
    public void showRewardedAd(String placement, ResultCallback<Boolean> callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!initialized) {
                    return;
                }

                if (config.isSkipRewardVideoAd()) {
                    callback.onResult(true);
                    return;
                }

                if (rewardedAds == null) {
                    return;
                }

                String key = TextUtils.isEmpty(testGroup) ? placement : testGroup;
                RewardedAdHolder adHolder = rewardedAds.get(key);
                if (adHolder == null) {
                    adHolder = rewardedAds.get("");
                }
                if (adHolder != null) {
                    adHolder.show(callback);
                }
            }
        });
    }

    public void logEvent(String event, String value) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle params = new Bundle();
                if (value != null) {
                    params.putString("value", value);
                }
                // Needs initialize to have set analytics before this posted runnable runs.
                analytics.logEvent(event, params);
            }
        });
    }

    /**
     * Only a change of the flag acts. Turning it on removes the current banner; turning it off
     * shows nothing until showBanner is called again.
     */
    public void setNoAds(boolean noAds) {
        if (this.noAds != noAds) {
            this.noAds = noAds;
            hideBannerIfNoAds();
        }
    }

    public void hideBannerIfNoAds() {
        if (isNoAds()) {
            hideBanner();
        }
    }

    public boolean isNoAds() {
        return noAds;
    }

    public void hideBanner() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerContainer != null) {
                    destroyBanner();
                }
                // Clearing the placement lets a later showBanner with the same placement build a
                // new banner instead of returning early.
                bannerPlacement = null;
            }
        });
    }

    public void showBanner(String placement) {
        runWhenInitialized(new Runnable() {
            @Override
            public void run() {
                // A repeated call for the placement already shown does nothing, so the banner is
                // neither rebuilt nor reloaded.
                if (TextUtils.equals(bannerPlacement, placement)) {
                    return;
                }
                if (bannerContainer != null) {
                    destroyBanner();
                }
                // The old banner is removed before the no-ads and type checks, so a call that ends
                // up showing nothing still clears the current one.
                bannerPlacement = null;

                if (isNoAds()) {
                    return;
                }

                int position = Gravity.CENTER;
                // Banner type 1 pins the banner to the top, 2 to the bottom; any other value shows
                // no banner.
                switch (config.getBannerType()) {
                    case 1: {
                        position = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        break;
                    }
                    case 2: {
                        position = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        break;
                    }
                    default:
                        return;
                }
                Map<String, String> map = config.getBannerAdGroupMap();
                // A null placement shows nothing.
                if (placement != null) {
                    String group = TextUtils.isEmpty(testGroup) ? placement : testGroup;
                    String bannerId = null;
                    if (!TextUtils.isEmpty(group)) {
                        bannerId = map.get(group);
                    }
                    if (TextUtils.isEmpty(bannerId)) {
                        bannerId = map.get("");
                    }
                    if (!TextUtils.isEmpty(bannerId)) {
                        bannerContainer = new FrameLayout(activity);
                        ViewGroup parent = activity.findViewById(android.R.id.content);
                        // The container is 50 dp tall; at density 2.0 that is 100 px. The ad view
                        // inside takes its own height from the app's banner_height dimension and
                        // is centered.
                        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, activity.getResources().getDisplayMetrics());
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                        layoutParams.gravity = position;
                        parent.addView(bannerContainer, layoutParams);
                        bannerContainer.setBackgroundColor(Color.BLACK);
                        int bannerHeightId = activity.getResources().getIdentifier("banner_height", "dimen", activity.getPackageName());
                        int bannerHeightPx = activity.getResources().getDimensionPixelSize(bannerHeightId);

                        bannerView = new MaxAdView(bannerId, activity);
                        FrameLayout.LayoutParams adViewLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeightPx);
                        adViewLayout.gravity = Gravity.CENTER;
                        bannerContainer.addView(bannerView, adViewLayout);

                        bannerView.loadAd();
                        // Recorded only once a banner is built, so a placement that found no
                        // banner id can be tried again.
                        bannerPlacement = placement;
                    }
                }
            }
        });
    }

    /**
     * Removing the container also takes the ad view inside it off screen.
     */
    private void destroyBanner() {
        ViewGroup parent = (ViewGroup) bannerContainer.getParent();
        if (parent != null) {
            parent.removeView(bannerContainer);
        }
        bannerContainer = null;
    }

    /**
     * Resets state so nothing runs until the SDK callback below rebuilds the holders. An action
     * that waits for them is kept and runs then.
     */
    void initialize() {
        initialized = false;

        // Read before the SDK starts, so the group is known when the holders are used.
        testGroup = SdkCore.getMetaData(activity, "com.zenletia.sdk.ads.test_group");

        AppLovinSdk.getInstance(activity).setMediationProvider("max");
        // The holders are built only inside this callback.
        AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                // Each configured group key gets its own holder, which starts loading at once.
                // With rewarded ads disabled the map is not created here; an enabled but empty
                // config gives an empty map.
                if (config.isRewardVideoAdEnable()) {
                    rewardedAds = new HashMap<>();
                    Map<String, String> map = config.getRewardVideoAdGroupMap();
                    if (map != null && map.size() > 0) {
                        for (Map.Entry<String, String> entry : map.entrySet()) {
                            RewardedAdHolder adHolder = new RewardedAdHolder(entry.getValue());
                            rewardedAds.put(entry.getKey(), adHolder);
                            adHolder.load();
                        }
                    }
                }

                if (config.isInterstitialAdEnable()) {
                    interstitialAds = new HashMap<>();
                    Map<String, String> map = config.getInterstitialAdGroupMap();
                    if (map != null && map.size() > 0) {
                        for (Map.Entry<String, String> entry : map.entrySet()) {
                            InterstitialAdHolder adHolder = new InterstitialAdHolder(entry.getValue());
                            interstitialAds.put(entry.getKey(), adHolder);
                            adHolder.load();
                        }
                    }
                }

                // The flag is set after both maps are built, so a show that sees it finds them in
                // place; the queued action runs once and is then cleared.
                initialized = true;
                if (pendingAction != null) {
                    pendingAction.run();
                    pendingAction = null;
                }
            }
        });

        if (config.isZenletiaShowPolicy()) {
            ConsentManager.getInstance().showPolicy(activity);
        }

        // Set here, so logEvent needs initialize to run first.
        analytics = FirebaseAnalytics.getInstance(activity);

        // Wraps the outer listener. Login success and user info updates first apply the user's
        // no-ads flag, then each event is passed on if a listener is set.
        LoginManager.getInstance().setLoginListener(new LoginListener() {
            @Override
            public void onLogout() {
                if (loginListener != null) {
                    loginListener.onLogout();
                }
            }

            @Override
            public void onLoginFailed(ErrorInfo errorInfo) {
                if (loginListener != null) {
                    loginListener.onLoginFailed(errorInfo);
                }
            }

            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                setNoAds(userInfo.isNoAds());
                if (loginListener != null) {
                    loginListener.onLoginSuccess(userInfo);
                }
            }

            @Override
            public void onUserInfoUpdated(UserInfo userInfo) {
                setNoAds(userInfo.isNoAds());
                if (loginListener != null) {
                    loginListener.onUserInfoUpdated(userInfo);
                }
            }

            @Override
            public void onCancel() {
                if (loginListener != null) {
                    loginListener.onCancel();
                }
            }
        });
    }

    private LoginListener loginListener;

    /**
     * May be set before or after initialize; the wrapper reads the field when each event arrives.
     */
    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * Wraps one rewarded ad unit. Tracks whether the reward was granted during the current show
     * and reports it once when the ad closes. Preloads again after each close or failure.
     */
    class RewardedAdHolder {
        private MaxRewardedAd ad;
        /**
         * Keeps load from starting a second request while one is in flight; both load outcomes
         * clear it.
         */
        private boolean loading;
        /**
         * Set by the reward callback during a show, then reported and reset when the ad closes.
         */
        private boolean rewarded;
        private boolean showing = false;
        /**
         * Callback of the current show, held until the ad closes or fails to display, then cleared
         * so it fires only once.
         */
        private ResultCallback<Boolean> callback;

        RewardedAdHolder(String adUnitId) {
            ad = MaxRewardedAd.getInstance(adUnitId, activity);
            ad.setListener(listener);
        }

        MaxRewardedAdListener listener = new MaxRewardedAdListener() {
            @Override
            public void onRewardedVideoStarted(MaxAd ad) {
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                rewarded = true;
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                loading = false;
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                loading = false;
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // A reload starts before the callback runs; the reward flag is read for the result
                // and then reset for the next show.
                showing = false;
                load();
                if (callback != null) {
                    callback.onResult(rewarded);
                    callback = null;
                }
                rewarded = false;
            }

            @Override
            public void onAdClicked(MaxAd ad) {
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                showing = false;
                rewarded = false;
                load();
                if (callback != null) {
                    callback.onResult(false);
                    callback = null;
                }
            }
        };

        void destroy() {
            ad.destroy();
        }

        void load() {
            if (loading) {
                return;
            }
            loading = true;
            ad.loadAd();
        }

        /**
         * A call while an ad is showing is ignored without invoking its callback. If no ad is
         * ready a load is started and the callback is dropped, so the caller hears nothing.
         */
        void show(ResultCallback<Boolean> callback) {
            if (showing) {
                return;
            }
            if (ad.isReady()) {
                this.callback = callback;
                rewarded = false;
                showing = true;
                ad.showAd();
            } else {
                load();
            }
        }
    }

    /**
     * Wraps one interstitial ad unit, retries failed loads with growing delays and records the
     * close time for the placement that was shown.
     */
    class InterstitialAdHolder {
        private MaxInterstitialAd ad;
        /**
         * Count of load failures; drives the retry delay.
         */
        private int retryCount;
        boolean showing = false;
        /**
         * Bound to the looper of the thread that creates the holder; delayed reloads run there.
         */
        Handler handler = new Handler();
        /**
         * Placement of the ad now showing; its close time goes into lastShownTimes.
         */
        String pendingPlacement;

        InterstitialAdHolder(String adUnitId) {
            ad = new MaxInterstitialAd(adUnitId, activity);
            ad.setListener(listener);
        }

        MaxAdListener listener = new MaxAdListener() {
            @Override
            public void onAdClicked(MaxAd ad) {
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                showing = false;
                load();

                // Only a closed ad starts the gap; an ad that fails to display leaves the
                // placement's last time unchanged.
                if (!TextUtils.isEmpty(pendingPlacement)) {
                    lastShownTimes.put(pendingPlacement, System.currentTimeMillis());
                    pendingPlacement = null;
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                showing = false;
                retryCount ++;
                // Exponential backoff, capped at 64 seconds.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));
                // Example: the first failure waits 2 s, the third 8 s, the sixth and later 64 s.
                // The retry calls loadAd directly.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ad.loadAd();
                    }
                }, delayMillis);
                Log.e("SdkApi", "onAdLoadFailed: " + error.getCode() + ", " + error.getMessage());
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                showing = false;
                load();
                Log.e("SdkApi", "onAdDisplayFailed: " + error.getCode() + ", " + error.getMessage());
            }
        };

        void destroy() {
            ad.destroy();
        }

        void load() {
            ad.loadAd();
        }

        /**
         * Ignored while showing. If no ad is ready, a load is requested and nothing is shown, so
         * the placement's gap is not touched.
         */
        void show(String placement) {
            if (showing) {
                return;
            }

            if (ad.isReady()) {
                showing = true;
                pendingPlacement = placement;
                ad.showAd();
            } else {
                load();
            }
        }
    }
}
