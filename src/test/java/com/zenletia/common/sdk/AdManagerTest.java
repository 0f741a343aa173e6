/*
 * Drives the example host's AdManager end to end through Robolectric and checks the results
 * through the activity's views, the dialogs shown and the log lines ShadowLog captured. Each test
 * edits the served config or the manifest meta-data before startHost, then calls idle() so that
 * posted main-thread work finishes before it asserts. Ads are counted by exact messages under the
 * ad library's log tag, so a change to that message text changes every count.
 */
package com.zenletia.common.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;

import com.applovin.mediation.ads.MaxAdView;
import com.zenletia.HostAppTest;
import com.zenletia.example.MainActivity;
import com.zenletia.sdk.base.dialog.ConsentDialog;
import com.zenletia.sdk.login.LoginListener;
import com.zenletia.sdk.login.LoginManager;
import com.zenletia.sdk.login.bean.ErrorInfo;
import com.zenletia.sdk.login.bean.UserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdManagerTest extends HostAppTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long adLogs(String text) {
        // Only exact message matches count, and the counts add up over the whole test.
        return ShadowLog.getLogsForTag("AppLovinSdk").stream().filter(log -> log.msg.equals(text)).count();
    }

    @Test
    public void theHostStartsTheSdkAndItsBannerAfterInit() throws Exception {
        MainActivity activity = startHost().get();
        assertTrue(ShadowLog.getLogsForTag("Example").stream()
                .anyMatch(log -> log.msg.equals("SDK ready, config found: true")));

        MaxAdView first = banner(activity);
        // With the config unchanged, the banner starts at the bottom with the main unit.
        assertEquals("banner-main", first.adUnitId);
        assertEquals(Gravity.BOTTOM, bannerSide(first));
        activity.adManager.showBanner("main");
        idle();
        // Showing the placement already on screen keeps the same view instead of building a new
        // one.
        assertSame(first, banner(activity));
        activity.adManager.showBanner("shop");
        idle();
        assertEquals("banner-shop", banner(activity).adUnitId);
        // A null placement removes the banner, and a later show builds one again.
        activity.adManager.showBanner(null);
        idle();
        assertNull(banner(activity));
        activity.adManager.showBanner("shop");
        idle();
        assertEquals("banner-shop", banner(activity).adUnitId);
        activity.adManager.hideBanner();
        idle();
        assertNull(banner(activity));
    }

    @Test
    public void anotherBannerTypeShowsNoBanner() throws Exception {
        setConfig("banner_type", 3);
        assertNull(banner(startHost().get()));
    }

    @Test
    public void aTopBannerTakesTheUnitOfTheTestGroup() throws Exception {
        // With banner_type 1 the banner sits at the top, and the test_group meta-data picks the
        // shop unit.
        setConfig("banner_type", 1);
        setMetaData("com.zenletia.sdk.ads.test_group", "shop");
        MaxAdView banner = banner(startHost().get());
        assertEquals("banner-shop", banner.adUnitId);
        assertEquals(Gravity.TOP, bannerSide(banner));
    }

    @Test
    public void anInterstitialIsHeldBackWithinTheGapAfterItClosed() throws Exception {
        // A gap of "0.3" is set under the empty key: the second show, right after the first, is
        // held back, and the 400 ms sleep outlasts the gap so the third show displays.
        setConfig("interstitial_ad_part_time", new JSONObject().put("", "0.3"));
        MainActivity activity = startHost().get();
        activity.adManager.showInterstitial("level_end");
        idle();
        activity.adManager.showInterstitial("level_end");
        idle();
        assertEquals(1, adLogs("ad displayed: interstitial-main"));
        Thread.sleep(400);
        activity.adManager.showInterstitial("level_end");
        idle();
        assertEquals(2, adLogs("ad displayed: interstitial-main"));
    }

    @Test
    public void aFailedInterstitialLoadIsRetriedWithGrowingDelays() throws Exception {
        // An empty group value under the empty key makes the interstitial load fail, so the
        // retries can be counted as SdkApi log lines.
        setConfig("interstitial_ad_group", new JSONObject().put("", ""));
        startHost();
        // Trace: one line after init, a second within 2 seconds, none more by 5 seconds and a
        // third by 6 seconds, so the second delay is longer than the first.
        assertEquals(1, ShadowLog.getLogsForTag("SdkApi").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, ShadowLog.getLogsForTag("SdkApi").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, ShadowLog.getLogsForTag("SdkApi").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, ShadowLog.getLogsForTag("SdkApi").size());
    }

    @Test
    public void aRewardedAdReportsTheReward() throws Exception {
        List<Boolean> results = new ArrayList<>();
        MainActivity activity = startHost().get();
        activity.adManager.showRewardedAd("bonus", results::add);
        idle();
        activity.adManager.showRewardedAd("bonus", results::add);
        idle();
        // Each show reports true exactly once and displays an ad.
        assertEquals(List.of(true, true), results);
        assertEquals(2, adLogs("ad displayed: rewarded-main"));
    }

    @Test
    public void theSkipFlagRewardsAtOnceWithoutAnAd() throws Exception {
        setConfig("skip_reward_video_ad", true);
        List<Boolean> results = new ArrayList<>();
        // With skip_reward_video_ad set, the callback runs synchronously, before any idle().
        startHost().get().adManager.showRewardedAd("bonus", results::add);
        assertEquals(List.of(true), results);
        assertEquals(0, adLogs("ad displayed: rewarded-main"));
    }

    @Test
    public void loggedEventsReachAnalytics() throws Exception {
        startHost().get().adManager.logEvent("level_end", "3");
        idle();
        // The event name and value reach the analytics log unchanged.
        assertEquals("event level_end value=3", ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg);
    }

    @Test
    public void noAdsRemovesTheBannerAndHoldsBackInterstitials() throws Exception {
        MainActivity activity = startHost().get();
        // No-ads is set before both show calls, so both are held back.
        activity.adManager.setNoAds(true);
        activity.adManager.showInterstitial("level_end");
        activity.adManager.showBanner("shop");
        idle();
        assertNull(banner(activity));
        assertEquals(0, adLogs("ad displayed: interstitial-main"));
    }

    @Test
    public void theConsentDialogShowsOnceUntilAnswered() throws Exception {
        MainActivity activity = startHost().get();
        activity.adManager.showConsentDialog(activity);
        // A second call while the first dialog is showing adds no dialog.
        activity.adManager.showConsentDialog(activity);
        idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        ConsentDialog dialog = (ConsentDialog) ShadowDialog.getLatestDialog();
        // Answering with the negative button still counts as an answer, so the later call shows
        // nothing new and the count stays 1.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();

        activity.adManager.showConsentDialog(activity);
        idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aNoAdsSignInTurnsAdsOffBeforeTheHostHearsOfIt() throws Exception {
        MainActivity activity = startHost().get();
        List<String> heard = new ArrayList<>();
        activity.adManager.setLoginListener(new LoginListener() {
            public void onLogout() {
            }

            public void onLoginFailed(ErrorInfo errorInfo) {
            }

            public void onLoginSuccess(UserInfo userInfo) {
                // Records the no-ads state at the moment the host's listener is called.
                heard.add("success, no-ads " + activity.adManager.isNoAds());
            }

            public void onUserInfoUpdated(UserInfo userInfo) {
            }

            public void onCancel() {
            }
        });
        Intent signIn = new Intent().putExtra(LoginManager.EXTRA_USER_ID, "player-1")
                .putExtra(LoginManager.EXTRA_NO_ADS, true);
        Intent signInScreen = new Intent("sign-in");
        // Starting with LoginManager.REQUEST_CODE routes the result to the login handling;
        // receiveResult then delivers the signed-in user with the no-ads extra.
        activity.startActivityForResult(signInScreen, LoginManager.REQUEST_CODE);
        shadowOf(activity).receiveResult(signInScreen, Activity.RESULT_OK, signIn);
        idle();
        assertEquals(List.of("success, no-ads true"), heard);
        // Once no-ads is on, the banner is gone as well.
        assertNull(banner(activity));
    }

    @Test
    public void theAdsAreDestroyedWithTheHostActivity() throws Exception {
        ActivityController<MainActivity> host = startHost();
        // Tearing the activity down must destroy each ad exactly once.
        host.pause().stop().destroy();
        assertEquals(1, adLogs("ad destroyed: interstitial-main"));
        assertEquals(1, adLogs("ad destroyed: rewarded-main"));
    }
}
