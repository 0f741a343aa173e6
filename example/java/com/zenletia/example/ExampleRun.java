/*
 * Drives the example host app through each SDK call in one Robolectric test and prints one line
 * per result. It starts MainActivity, makes each call on the activity's AdManager, runs the main
 * looper for a second so that posted work and callbacks finish, and then reads the outcome from
 * log tags and shadows. The steps share one activity and run in order, so the no-ads sign-in comes
 * last and its effect is read back through isNoAds and the banner.
 */
package com.zenletia.example;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;

import com.applovin.mediation.ads.MaxAdView;
import com.zenletia.HostAppTest;
import com.zenletia.internal.sdk.base.SdkConfig;
import com.zenletia.sdk.login.LoginManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example run of the README (mvn -B test -Dtest=ExampleRun): the host app against the API
 * server stand-in, printing what each call of the SDK gave.
 */
public class ExampleRun extends HostAppTest {

    @Test
    public void run() throws Exception {
        MainActivity activity = startHost().get();
        // The "Example" lines are the ones MainActivity's InitListener logs, so they tell whether
        // init succeeded and whether it found a config.
        ShadowLog.getLogsForTag("Example").forEach(log -> print("init: " + log.msg));
        print("banner units from the server: " + SdkConfig.getInstance().getBannerAdGroupMap());
        print("banner: " + describe(banner(activity)));

        activity.adManager.showInterstitial("level_end");
        idle();
        // The second call comes right after the first, within the gap that
        // getInterstitialAdPartTime gives for "level_end"; the count below tells how many of the
        // two calls reached display.
        activity.adManager.showInterstitial("level_end");
        idle();
        print("interstitial, twice within the gap: " + ShadowLog.getLogsForTag("AppLovinSdk").stream()
                .filter(log -> log.msg.startsWith("ad displayed: interstitial")).count() + " shown");

        activity.adManager.showRewardedAd("bonus", rewarded -> print("rewarded ad: rewarded = " + rewarded));
        idle();

        activity.adManager.logEvent("level_end", "3");
        idle();
        ShadowLog.getLogsForTag("FirebaseAnalytics").forEach(log -> print("analytics: " + log.msg));

        activity.adManager.showConsentDialog(activity);
        idle();
        // The latest dialog that Robolectric recorded, or null if none was shown.
        Dialog consent = ShadowDialog.getLatestDialog();
        print("consent dialog: " + (consent == null ? "none" : consent.getClass().getSimpleName() + " showing " + consent.isShowing()));

        Intent signInScreen = new Intent("sign-in");
        // Started under LoginManager.REQUEST_CODE so that the shadow can answer this exact intent
        // next.
        activity.startActivityForResult(signInScreen, LoginManager.REQUEST_CODE);
        Intent signIn = new Intent().putExtra(LoginManager.EXTRA_USER_ID, "player-1").putExtra(LoginManager.EXTRA_NO_ADS, true);
        // Delivers RESULT_OK with the user id and the no-ads flag to
        // MainActivity.onActivityResult, which passes it on to the AdManager.
        shadowOf(activity).receiveResult(signInScreen, android.app.Activity.RESULT_OK, signIn);
        idle();
        print("after a no-ads sign-in: no-ads " + activity.adManager.isNoAds() + ", banner: " + describe(banner(activity)));
    }

    /**
     * Advances the paused main looper by one second of clock time and runs what was posted, such
     * as HttpRequest callbacks, so each step's results are in before they are read.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void print(String line) {
        System.out.println("example: " + line);
    }

    /**
     * Gives "none" when there is no banner view; otherwise its ad unit id and the side bannerSide
     * reports, where anything other than Gravity.BOTTOM counts as the top.
     */
    private static String describe(MaxAdView banner) {
        return banner == null ? "none"
                : banner.adUnitId + (bannerSide(banner) == Gravity.BOTTOM ? " at the bottom" : " at the top");
    }
}
