/*
 * Runs the SDK's initialization against the local ApiServer and checks the string each
 * InitListener gets and the config left in SdkConfig. The tests follow the fallback from a signed
 * server answer to the cached answer to the default asset, the five-second timeout, listeners
 * added before and after loading, the order and version checks on the lib classes, the logging
 * switch file and the dialogs on a started host activity. Most tests share the BaseSdk singleton,
 * and one edits a static class list, so it restores that list in a finally block.
 */
package com.zenletia.internal.sdk.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.zenletia.HostAppTest;
import com.zenletia.internal.sdk.ads.AdsSdkLib;
import com.zenletia.sdk.base.BaseSdk;
import com.zenletia.sdk.base.InitListener;
import com.zenletia.sdk.base.ui.LoadingDialog;
import com.zenletia.sdk.base.ui.PolicyDialog;
import com.zenletia.sdk.base.ui.ReplacePackageDialog;
import com.zenletia.sdk.base.util.Logger;
import com.zenletia.stub.ApiServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BaseSdkInitializerTest extends HostAppTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Starts loading on the shared BaseSdk with a fresh InitResult as listener and waits through
     * awaitInit, so the returned listener already holds its result string, such as "success true".
     */
    private InitResult init() throws InterruptedException {
        InitResult result = new InitResult();
        BaseSdk.getInstance().init(context, result);
        awaitInit(BaseSdk.getInstance());
        return result;
    }

    /**
     * The banner unit under the empty group key tells the configs apart: the tests expect
     * "banner-main" from the server or cache and "banner-default" from the default asset.
     */
    private static String bannerUnit() {
        return SdkConfig.getInstance().getBannerAdGroupMap().get("");
    }

    @Test
    public void initLoadsTheSignedServerConfigAndRunsTheLibsInOrder() throws Exception {
        InitResult result = init();

        assertEquals("success true", result.result);
        assertEquals("banner-main", bannerUnit());
        BaseSdkInitializer sdk = (BaseSdkInitializer) BaseSdk.getInstance();
        // Base is expected ahead of ads, which depends on it.
        assertEquals("base", sdk.sdkLibs.get(0).getName());
        assertEquals("ads", sdk.sdkLibs.get(1).getName());
        // The answer is also kept in the api cache under the api URL, an empty second key and the
        // asset name, and later inits fall back to that row.
        assertEquals(2, BaseDbHelper.getInstance()
                .queryHttpApiCache("http://127.0.0.1:18321/api", "", "zenletia/ads").version);
    }

    @Test
    public void aServerErrorFallsBackToTheCacheThenTheDefaultAndFailsWithNeither() throws Exception {
        init();
        // The new server has another app key, so the MD5 sign it expects never matches and every
        // request gets 403.
        server.stop();
        server = new ApiServer(PORT, "another-app-key", configFile);
        server.start();
        BaseSdkInitializer restarted = new BaseSdkInitializer();
        InitResult cached = new InitResult();
        restarted.init(context, cached);
        awaitInit(restarted);
        // Success with banner-main while the server refuses every request can only come from the
        // cached row.
        assertEquals("success true", cached.result);
        assertEquals("banner-main", bannerUnit());

        // Dropping the helper and the base database removes the cache, and clearing the asset
        // removes the default, so the 403 reaches the listener.
        BaseDbHelper.instance = null;
        context.deleteDatabase("base");
        setMetaData("com.zenletia.sdk.api_asset.base", null);
        restarted = new BaseSdkInitializer();
        InitResult failed = new InitResult();
        restarted.init(context, failed);
        awaitInit(restarted);
        assertEquals("failed http status 403", failed.result);

        // The same initializer can run again after a failure, and now the default asset supplies
        // the config.
        setMetaData("com.zenletia.sdk.api_asset.base", "zenletia/ads");
        InitResult again = new InitResult();
        restarted.init(context, again);
        awaitInit(restarted);
        assertEquals("success true", again.result);
        assertEquals("banner-default", bannerUnit());
    }

    @Test
    public void pastTheTimeoutTheDefaultConfigIsUsed() throws Exception {
        // The socket is bound with a backlog of one but never accepts, so no answer comes and only
        // the timeout ends the load.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            setMetaData("com.zenletia.sdk.base_url", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            InitResult result = new InitResult();
            BaseSdk.getInstance().init(context, result);
            // At 4.9 s of main looper time nothing has reached the listener; the next 100 ms, 5.0
            // s in all, fires the timeout and the default asset is used.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
            assertNull(result.result);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals("success true", result.result);
            assertEquals("banner-default", bannerUnit());
        }
    }

    @Test
    public void addInitListenerQueuesWhileLoadingAndReplaysAfter() throws Exception {
        BaseSdk sdk = BaseSdk.getInstance();
        InitResult early = new InitResult();
        // Adding a listener throws before init, and a null one throws after init even though init
        // itself took null.
        assertThrows(IllegalArgumentException.class, () -> sdk.addInitListener(early));
        sdk.init(context, null);
        assertThrows(IllegalArgumentException.class, () -> sdk.addInitListener(null));
        // While loading, the listener is only queued.
        sdk.addInitListener(early);
        assertNull(early.result);
        awaitInit(BaseSdk.getInstance());
        assertEquals("success true", early.result);
        InitResult late = new InitResult();
        // Once loaded, a new listener is called within addInitListener itself.
        sdk.addInitListener(late);
        assertEquals("success true", late.result);
    }

    /**
     * Depends on base and passes "9.0", and preInit is expected to reject it because base's
     * version is lower.
     */
    public static class FutureLib extends SdkLib {
        public FutureLib() {
            super("9.0");
            addDependency("base");
        }

        @Override
        public String getName() {
            return "future";
        }
    }

    @Test
    public void aMissingOrTooOldBaseLibStopsPreInit() {
        // The static list is edited in place, so later inits in this JVM see the change until the
        // finally block restores the usual names.
        String[] names = BaseSdkInitializer.libClassNames;
        try {
            // Ads is listed before base, yet base comes first in sdkLibs, so libs are ordered by
            // dependency and not by list order.
            names[0] = AdsSdkLib.class.getName();
            names[1] = BaseSdkLib.class.getName();
            BaseSdk.getInstance().init(context, null);
            BaseSdkInitializer sdk = (BaseSdkInitializer) BaseSdk.getInstance();
            assertEquals("base", sdk.sdkLibs.get(0).getName());

            // A class that cannot be loaded in base's place makes init throw at once, naming the
            // dependent lib.
            names[1] = "com.zenletia.internal.sdk.base.MissingLib";
            IllegalStateException missing = assertThrows(IllegalStateException.class,
                    () -> new BaseSdkInitializer().init(context, null));
            assertEquals("preInit: [ads] base lib [base] not found", missing.getMessage());

            names[1] = BaseSdkLib.class.getName();
            names[2] = FutureLib.class.getName();
            IllegalStateException old = assertThrows(IllegalStateException.class,
                    () -> new BaseSdkInitializer().init(context, null));
            assertEquals("preInit: [future] base lib [base] version < 9.0", old.getMessage());
        } finally {
            names[0] = "com.zenletia.internal.sdk.base.BaseSdkLib";
            names[1] = "com.zenletia.internal.sdk.ads.AdsSdkLib";
            names[2] = "com.zenletia.internal.sdk.admob.AdmobSdkLib";
        }
    }

    @Test
    public void theLoggingFileTurnsLoggingOff() throws Exception {
        // mkdirs is needed because Files.write fails on a missing folder; with loggerEnable false,
        // init then logs nothing under Logger.TAG.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        dir.mkdirs();
        Files.write(new File(dir, "zenletia-sdk.json").toPath(),
                "{\"loggerEnable\": false}".getBytes(StandardCharsets.UTF_8));
        init();
        assertTrue(ShadowLog.getLogsForTag(Logger.TAG).isEmpty());
    }

    @Test
    public void aReplacementPackageIsOfferedOnTheResumedActivityAfterItsDelay() throws Exception {
        setConfig("/replace_package_url", "https://example.com/new-app");
        setConfig("/replace_package_time", 30);
        Activity activity = startHost().get();
        // The delay is in seconds: with 30, no ReplacePackageDialog shows at 29 s and it appears
        // at 30 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(ShadowDialog.getLatestDialog() instanceof ReplacePackageDialog);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ReplacePackageDialog dialog = (ReplacePackageDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle runs the work the click posts; agreeing opens the configured URL with ACTION_VIEW.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/new-app", opened.getDataString());
    }

    @Test
    public void thePolicyIsShownUntilAgreedTo() throws Exception {
        setConfig("zenletia_show_policy", true);
        setConfig("policy_version", 3);
        Activity activity = startHost().get();
        PolicyDialog dialog = (PolicyDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // checkPolicy stays true until the user agrees, and agreeing to version 3 sets the
        // policy_3 flag.
        assertTrue(BaseSdk.getInstance().checkPolicy(activity));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(SdkConfig.getInstance().isFlagSet("policy_3"));
        assertFalse(BaseSdk.getInstance().checkPolicy(activity));
    }

    @Test
    public void showLoadingShowsTheDialogItReturns() throws Exception {
        // showLoading shows the dialog itself before returning it.
        LoadingDialog dialog = BaseSdk.getInstance().showLoading(startHost().get());
        assertTrue(dialog.isShowing());
    }
}
