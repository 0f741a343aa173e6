/*
 * Base class for Robolectric tests that run the example host activity against a local ApiServer.
 * Before each test, reflection clears the static instance field of each listed singleton, so no
 * state from an earlier test carries over. The sample config is then copied to a temp file, which
 * the server serves and setConfig edits. Helpers start MainActivity, wait for SDK init and find
 * the banner the SDK added to the content view.
 */
package com.zenletia;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.ads.MaxAdView;

import com.zenletia.common.sdk.SdkCore;
import com.zenletia.example.MainActivity;
import com.zenletia.internal.sdk.base.BaseDbHelper;
import com.zenletia.internal.sdk.base.LogDbHelper;
import com.zenletia.internal.sdk.base.SdkConfig;
import com.zenletia.lifecycle.ActivityLifecycle;
import com.zenletia.sdk.base.BaseSdk;
import com.zenletia.sdk.base.ConsentManager;
import com.zenletia.sdk.base.InitListener;
import com.zenletia.sdk.base.db.DbManager;
import com.zenletia.sdk.base.db.DbStorage;
import com.zenletia.sdk.base.http.HttpApi;
import com.zenletia.sdk.base.util.AppEnvironment;
import com.zenletia.sdk.base.util.ExceptionReporter;
import com.zenletia.sdk.login.LoginManager;
import com.zenletia.stub.ApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example host app against the API server stand-in on the port its manifest names,
 * serving a copy of example/server/config.json. Each test starts from a fresh process state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostAppTest {

    public static final int PORT = 18321;
    public static final String APP_KEY = "example-app-key";

    protected Path configFile;
    protected ApiServer server;

    @Before
    public void startProcess() throws Exception {
        // Each listed class must declare a static field named instance, or getDeclaredField throws
        // NoSuchFieldException and every test fails; a singleton left off this list keeps its
        // state between tests.
        for (Class<?> type : new Class<?>[]{BaseSdk.class, SdkCore.class, SdkConfig.class, BaseDbHelper.class,
                LogDbHelper.class, DbManager.class, DbStorage.class, HttpApi.class, ActivityLifecycle.class,
                AppEnvironment.class, ExceptionReporter.class, ConsentManager.class, LoginManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            // A null receiver sets the static field.
            instance.set(null, null);
        }
        configFile = Files.createTempFile("config", ".json");
        // REPLACE_EXISTING is needed because createTempFile already made the file; the source path
        // is relative, so tests must run from the directory that holds example/.
        Files.copy(Paths.get("example/server/config.json"), configFile, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        server = new ApiServer(PORT, APP_KEY, configFile);
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        Files.delete(configFile);
    }

    /**
     * Sets data.key (or the top-level key when it starts with "/") in the served config.
     */
    protected void setConfig(String key, Object value) throws Exception {
        // Each call re-reads the file, so several setConfig calls add up; the tests make them
        // before startHost.
        JSONObject config = new JSONObject(new String(Files.readAllBytes(configFile), StandardCharsets.UTF_8));
        if (key.startsWith("/")) {
            config.put(key.substring(1), value);
        } else {
            // getJSONObject throws JSONException if the served config has no data object.
            config.getJSONObject("data").put(key, value);
        }
        Files.write(configFile, config.toString().getBytes(StandardCharsets.UTF_8));
    }

    protected static void setMetaData(String name, String value) {
        Context context = RuntimeEnvironment.getApplication();
        Bundle metaData = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData;
        // Tests call this before startHost, so the value is in place while the host activity
        // starts.
        metaData.putString(name, value);
    }

    /**
     * Records how init ended.
     */
    public static class InitResult implements InitListener {
        public String result;

        @Override
        public void onInitSuccess(boolean hasConfig) {
            // e.g. "success true" when init found a config.
            result = "success " + hasConfig;
        }

        @Override
        public void onInitFailed(Throwable error, String message) {
            result = "failed " + message;
        }
    }

    /**
     * Runs the main thread until the SDK's config load has settled, then lets posted work run.
     */
    public static void awaitInit(BaseSdk sdk) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 seconds while getState() returns 1: each pass runs queued main-looper
        // tasks, then sleeps 10 ms so background work can post its result.
        while (sdk.getState() == 1 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // This drain also runs when the 10-second limit runs out, so callers always go on, with
        // the state still unchecked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The banner that the SDK put in the activity's content view, or null.
     */
    public static MaxAdView banner(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            // Only a FrameLayout whose first child is a MaxAdView counts, and the first such
            // layout wins.
            if (child instanceof FrameLayout && ((FrameLayout) child).getChildAt(0) instanceof MaxAdView) {
                return (MaxAdView) ((FrameLayout) child).getChildAt(0);
            }
        }
        return null;
    }

    /**
     * Gravity.TOP or Gravity.BOTTOM: where the banner's container sits.
     */
    public static int bannerSide(MaxAdView banner) {
        // Masking drops the horizontal bits, so e.g. BOTTOM | CENTER_HORIZONTAL compares equal to
        // Gravity.BOTTOM.
        return ((FrameLayout.LayoutParams) ((View) banner.getParent()).getLayoutParams()).gravity
                & Gravity.VERTICAL_GRAVITY_MASK;
    }

    public static ActivityController<MainActivity> startHost() throws InterruptedException {
        // setup() takes the activity through create, start, resume and visible before the wait for
        // init.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        awaitInit(BaseSdk.getInstance());
        return controller;
    }
}
