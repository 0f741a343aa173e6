/*
 * Starts the SDK and records how the start went in initState. Before its first start it reads
 * logging settings from an optional file and loads each class in libClassNames by reflection. It
 * then checks each library's declared dependencies and versions, sorts the libraries so
 * dependencies come first, starts the shared services and calls onPreInit on each library. It then
 * requests the server config over HTTP, with caching and a default asset. A response, a failure
 * with a cached fallback or a timeout each end in completeInit or failInit. Only the first of
 * these to run while initState is 1 takes effect. Listeners added meanwhile wait in
 * pendingListeners.
 */
package com.zenletia.internal.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.zenletia.lifecycle.ActivityCallback;
import com.zenletia.lifecycle.ActivityHolder;
import com.zenletia.lifecycle.ActivityLifecycle;
import com.zenletia.lifecycle.ActivityState;
import com.zenletia.sdk.base.BaseSdk;
import com.zenletia.sdk.base.InitListener;
import com.zenletia.sdk.base.db.DbManager;
import com.zenletia.sdk.base.db.DbStorage;
import com.zenletia.sdk.base.http.HttpApi;
import com.zenletia.sdk.base.http.HttpCallback;
import com.zenletia.sdk.base.http.HttpError;
import com.zenletia.sdk.base.http.HttpRequest;
import com.zenletia.sdk.base.http.HttpResponse;
import com.zenletia.sdk.base.http.RequestConfig;
import com.zenletia.sdk.base.ui.LoadingDialog;
import com.zenletia.sdk.base.ui.PolicyDialog;
import com.zenletia.sdk.base.ui.ReplacePackageDialog;
import com.zenletia.sdk.base.util.AppEnvironment;
import com.zenletia.sdk.base.util.CodecUtils;
import com.zenletia.sdk.base.util.ExceptionReporter;
import com.zenletia.sdk.base.util.Json;
import com.zenletia.sdk.base.util.Logger;
import com.zenletia.sdk.base.util.MetaDataUtils;
import com.zenletia.sdk.base.util.TextFileReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BaseSdkInitializer extends BaseSdk {

    /**
     * Libraries are loaded in this order, and it stays the order for any libraries the later sort
     * leaves unrelated.
     */
    public static final String[] libClassNames = {
            "com.zenletia.internal.sdk.base.BaseSdkLib",
            "com.zenletia.internal.sdk.ads.AdsSdkLib",
            "com.zenletia.internal.sdk.admob.AdmobSdkLib",
            "com.zenletia.internal.sdk.facebook.FacebookSdkLib",
            "com.zenletia.internal.sdk.mopub.MopubSdkLib",
            "com.zenletia.internal.sdk.kochava.KochavaSdkLib",
            "com.zenletia.internal.sdk.wel.WelSdkLib",
            "com.zenletia.internal.sdk.api.ApiSdkLib",
            "com.zenletia.internal.sdk.login.LoginSdkLib",
            "com.zenletia.internal.sdk.pay.PaySdkLib",
            "com.zenletia.internal.sdk.appwalls.AppWallsLib",
            "com.zenletia.internal.sdk.oppo.OppoSdkLib",
            "com.zenletia.internal.sdk.ggpay.GgpaySdkLib",
            "com.zenletia.internal.sdk.hwpay.HwpaySdkLib",
            "com.zenletia.internal.sdk.vivopay.VivopaySdkLib",
            "com.zenletia.internal.sdk.tpwel.WelSdkLib",
            "com.zenletia.internal.sdk.ahapay.AhapaySdkLib",
            "com.zenletia.internal.sdk.arkpay.ArkpaySdkLib",
            "com.zenletia.internal.sdk.gvspay.GvspaySdkLib",
    };

    public Logger logger = new Logger();
    public Context appContext;
    public Handler handler;

    /**
     * Set only after preInit has fully run, so a preInit that throws is attempted again on the
     * next init call.
     */
    public boolean preInitialized = false;
    public List<SdkLib> sdkLibs;
    /**
     * In init and addInitListener, 0 lets init run and makes addInitListener throw. 1 means a
     * start is running, 2 means it completed, and -1 means it failed and init may run again.
     */
    public int initState;
    public Throwable initError;
    public String initErrorMessage;
    public boolean initSuccess;
    /**
     * Created lazily by addInitListener, and emptied in FIFO order by completeInit or failInit.
     */
    public LinkedList<InitListener> pendingListeners;
    public String[] pluginNames;

    /**
     * Reads the handler of the current BaseSdk instance, which stays null until preInit has run.
     */
    public static Handler getHandler() {
        return ((BaseSdkInitializer) BaseSdk.getInstance()).handler;
    }

    /**
     * Returns the config only for requests of type SdkHttpRequest, and null for any other request.
     */
    public static RequestConfig unwrapConfig(HttpRequest request) {
        if (request instanceof SdkHttpRequest) {
            SdkHttpRequest wrapper = (SdkHttpRequest) request;
            return wrapper.getConfig();
        } else {
            return null;
        }
    }

    private void preInit(Context context) {
        if (preInitialized) {
            return;
        }
        // A Handler made with no Looper argument binds to the calling thread's Looper, so the
        // timeout and replace-package runnables run on the thread that called init.
        handler = new Handler();
        appContext = context.getApplicationContext();
        File externalDir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        File configFile = new File(externalDir, "zenletia-sdk.json");
        Json json = null;
        // The optional zenletia-sdk.json in the app's external documents dir only controls logging.
        // A missing or unparsable file falls back to the defaults below.
        if (configFile.exists() && configFile.isFile()) {
            try {
                json = Json.parse(new TextFileReader().read(configFile));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The defaults differ by case: with no file or a failed parse, logging is on in mode 1.
        // With a parsed file, a missing loggerEnable means off and a missing loggerMode means mode
        // 1.
        if (json == null) {
            Logger.setEnabled(true);
            Logger.setMode(1);
        } else {
            int loggerMode = json.get("loggerMode").getInt(1);
            boolean loggerEnable = json.get("loggerEnable").getBoolean(false);
            Logger.setEnabled(loggerEnable);
            Logger.setMode(loggerMode);
        }

        sdkLibs = new ArrayList<>();
        Map<String, SdkLib> libsByName = new HashMap<>();
        for (String libClassName : libClassNames) {
            try {
                // Any failure to load, cast or instantiate drops just that lib. Libs with the same
                // name all stay in sdkLibs, but only the last one is kept in libsByName for lookup.
                ClassLoader loader = getClass().getClassLoader();
                Class cls = loader.loadClass(libClassName);
                SdkLib sdkLib = (SdkLib) cls.newInstance();
                sdkLibs.add(sdkLib);
                libsByName.put(sdkLib.getName(), sdkLib);

            } catch (Exception e) {
                logger.info("preInit: ignore lib:" + libClassName, null);
            }
        }

        logger.info("preInit: start pre init sdk libs...");
        // A missing dependency throws. A dependency whose version is below minVersion is reported
        // with codes 501/401 and then thrown. Either exception leaves preInit before
        // preInitialized is set, and init turns it into failInit.
        for (SdkLib sdkLib : sdkLibs) {
            if (sdkLib.getDependencyCount() > 0) {
                for (int i = 0; i < sdkLib.getDependencyCount(); i++) {
                    SdkLib.Dependency dependency = sdkLib.getDependency(i);
                    final SdkLib baseLib = libsByName.get(dependency.name);
                    if (baseLib == null) {
                        String msg = String.format("preInit: [%s] base lib [%s] not found",
                                sdkLib.getName(), dependency.name);
                        logger.error(msg);
                        throw new IllegalStateException(msg);
                    } else if (baseLib.getVersion().compareTo(dependency.minVersion) < 0) {
                        String msg = String.format("preInit: [%s] base lib [%s] version < %s",
                                sdkLib.getName(), dependency.name, dependency.minVersion);
                        logger.error(msg);
                        IllegalStateException exception = new IllegalStateException(msg);
                        ExceptionReporter.getInstance().report(501, 401, "system_exception", exception);
                        throw exception;
                    }
                }
            }
        }

        // A lib is placed before the libs that declare it as a dependency
        Collections.sort(sdkLibs, new Comparator<SdkLib>() {

            // Only direct dependencies are compared, and unrelated libraries compare as 0.
            // Collections.sort is stable, so those keep their libClassNames order. For example, if
            // B depends on A, then A sorts before B.
            @Override
            public int compare(SdkLib obj1, SdkLib obj2) {
                if (isDependencyOf(obj1, obj2)) {
                    return -1;
                } else {
                    if (isDependencyOf(obj2, obj1)) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            }

            // True when lib lists item by name, i.e. item is a dependency of lib.
            private boolean isDependencyOf(SdkLib item, SdkLib lib) {
                String name = item.getName();
                if (lib.getDependencyCount() > 0) {
                    for (int i = 0; i < lib.getDependencyCount(); i++) {
                        SdkLib.Dependency dependency = lib.getDependency(i);
                        if (TextUtils.equals(dependency.name, name)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        // These services start after the libraries are sorted and before any onPreInit, so every
        // library's onPreInit runs after them.
        ActivityLifecycle.getInstance().init(context);
        AppEnvironment.getInstance().init(context);
        DbManager.getInstance().init(context);
        DbStorage.getInstance().init(context);
        HttpApi.getInstance().init(context);
        SdkConfig.getInstance().init(context);
        ExceptionReporter.getInstance().init(context);

        for (SdkLib sdkLib : sdkLibs) {
            logger.info("preInit: sdkLib." + sdkLib.getName() + ".onPreInit");
            sdkLib.onPreInit(context);
        }

        preInitialized = true;
    }

    /**
     * Sets the state to 2 and stores the config in SdkConfig. It then runs onSdkInit in dependency
     * order, notifies the caller's listener and then each pending one. initSuccess takes
     * hasConfig, which is false only when a live response had a null raw body.
     */
    private void completeInit(Context context, InitListener listener, Json config, boolean hasConfig) {
        initState = 2;
        initError = null;
        initErrorMessage = null;
        initSuccess = hasConfig;

        SdkConfig.getInstance()
                .setServerConfig(config);

        if (sdkLibs != null) {
            logger.info("preInit: start init sdk libs...");
            for (SdkLib sdkLib : sdkLibs) {
                logger.info("preInit: sdkLib." + sdkLib.getName() + ".onSdkInit");
                sdkLib.onSdkInit(context);
            }
        }

        if (listener != null) {
            listener.onInitSuccess(hasConfig);
        }

        if (pendingListeners != null) {
            while (pendingListeners.size() > 0) {
                listener = pendingListeners.removeFirst();
                listener.onInitSuccess(hasConfig);
            }
        }
    }

    /**
     * Setting the state to -1 lets a later init call try again. The error may be null, as on the
     * timeout path, which passes only a message.
     */
    private void failInit(InitListener listener, Throwable error, String errorMessage) {
        initState = -1;
        initError = error;
        initErrorMessage = errorMessage;
        initSuccess = false;

        if (listener != null) {
            listener.onInitFailed(error, errorMessage);
        }

        if (pendingListeners != null) {
            while (pendingListeners.size() > 0) {
                listener = pendingListeners.removeFirst();
                listener.onInitFailed(error, errorMessage);
            }
        }
    }

    public BaseSdk.Listener getListener() {
        return listener;
    }

    public void showPolicyDialog(Activity activity) {
        PolicyDialog dialog = new PolicyDialog(activity, true);
        dialog.show();
    }

    /**
     * The flag key adds the policy version to "policy_", for example "policy_3" for version 3. It
     * returns true only when the flag is not set and the dialog was shown.
     */
    @Override
    public boolean checkPolicy(Activity activity) {
        String key = "policy_" + SdkConfig.getInstance().getPolicyVersion();
        if (!SdkConfig.getInstance().isFlagSet(key)) {
            showPolicyDialog(activity);
            return true;
        }
        return false;
    }

    @Override
    public int getState() {
        return initState;
    }

    @Override
    public void init(final Context context, final InitListener listener) {
        // When the state is 1, 2 or unknown, init returns at once and the listener passed in is
        // neither called nor stored. Callers should use addInitListener to wait on a start that is
        // already running.
        switch (initState) {
            case 0: {
                //run below
                break;
            }
            case 1: {
                return;
            }
            case 2: {
                return;
            }
            case -1: {
                logger.info("Reinitialize sdk ...");
                break;
            }
            default: {
                return;
            }
        }

        // The state is set before preInit, so a nested or repeated init call during startup
        // returns early.
        initState = 1;

        //config libs
        if (!preInitialized) {
            try {
                preInit(context);
            } catch (RuntimeException e) {
                failInit(listener, e, e.getMessage());
                throw e;
            }
        }

        //load config
        long time = System.currentTimeMillis();
        // The sign is a hash of the package name, the millisecond time and the app key joined as
        // one string. The same time value is sent as the "time" parameter.
        String sign = CodecUtils.hash(context.getPackageName() + time + SdkConfig.getInstance().getAppKey());
        String url = SdkConstants.getBaseUrl();
        url = CodecUtils.normalizeUrl(url) + "api";

        logger.info("init: load sdk config from http api ...");

        String assetMetaDataName = "com.zenletia.sdk.api_asset.base";
        String defaultAssetName = MetaDataUtils.getString(context, assetMetaDataName);

        final HttpRequest httpApiSdkConfig = HttpApi.getInstance()
                .newParams().put("sign", sign)
                .put("package", context.getPackageName())
                .put("time", time)
                .put("version", SdkConfig.getInstance().getVersion())
                .put("g_version", SdkConfig.getInstance().getGVersion())
                .setEncrypt(false)
                .toRequest()
                .setUrl(url)
                .setCacheEnabled(true)
                .setVersionReader(new ConfigVersionReader())
                .setDefaultData(defaultAssetName)
                .setCallback(new HttpCallback() {

                    @Override
                    public void onSuccess(HttpRequest request, HttpResponse response) {
                        logger.info("init: httpApiSdkConfig: " + response.data);
                        // The replace-package dialog is scheduled before the initState check, so a
                        // response that arrives late still schedules it. A missing or non-positive
                        // time becomes 60 seconds, and 60 times 1000 gives a 60000 ms delay, after
                        // which the dialog shows on the next resumed activity.
                        Integer replaceTime = response.data.get("replace_package_time").getInteger();
                        final String replaceUrl = response.data.get("replace_package_url").getString();
                        if (!TextUtils.isEmpty(replaceUrl)) {
                            if (replaceTime == null || replaceTime <= 0) {
                                replaceTime = 60;
                            }
                            getHandler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    ActivityLifecycle.getInstance()
                                            .addCallback(ActivityState.RESUMED, new ActivityCallback() {

                                                @Override
                                                public void onActivity(ActivityHolder activity) {
                                                    new ReplacePackageDialog(activity.getActivity(), replaceUrl).show();
                                                }
                                            }, true);
                                }
                            }, replaceTime * 1000L);
                        }

                        // If the timeout or another path has already ended the start, the response
                        // is not used for it.
                        if (initState != 1) {
                            return;
                        }

                        boolean hasConfig = response.raw != null;
                        completeInit(context, listener, response.data, hasConfig);
                    }

                    @Override
                    public void onFailure(HttpRequest request, HttpError error) {
                        logger.error("init: httpApiSdkConfig: " + error.message, error.throwable);

                        // A failure with no throwable is reported with its detail. An IOException
                        // is not reported, and any other throwable is reported.
                        if (error.throwable == null) {
                            ExceptionReporter.getInstance().report(2, 402, "api_exception", error.message, error.detail);
                        } else if (!(error.throwable instanceof IOException)) {
                            // IOException ignore
                            ExceptionReporter.getInstance().report(2, 402, "api_exception", error.message, error.throwable);
                        }

                        if (initState != 1) {
                            return;
                        }

                        // With a cached config available, the start completes with hasConfig true
                        // instead of failing.
                        HttpResponse cacheResponse = request.getCachedResponse();
                        if (cacheResponse == null) {
                            failInit(listener, error.throwable, error.message);
                        } else {
                            completeInit(context, listener, cacheResponse.data, true);
                        }
                    }
                });

        httpApiSdkConfig.getCachedResponse();
        httpApiSdkConfig.execute();

        // This timeout races the request, and the initState check lets only the first of them
        // finish the start. For example, an initTimeout of 5000 produces the message text
        // "[5.00s]".
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (initState != 1) {
                    return;
                }

                logger.error("init: load sdk config timeout, start loading local config ...");
                String msg = String.format(Locale.getDefault(), "load sdk server config timeout[%.2fs]",
                        initTimeout / 1000f);
                ExceptionReporter.getInstance().report(600, 500, "sdk_exception", "load sdk server config timeout", msg);

                HttpResponse cacheResponse = httpApiSdkConfig.getCachedResponse();
                if (cacheResponse == null) {
                    String err = "api request timeout and not local config.";
                    ExceptionReporter.getInstance().report(505, 402, "sdk_exception", err, "invalid assets/zenletia/ads file.not config?");
                    logger.error("init: " + err);
                    failInit(listener, null, err);
                } else {
                    logger.info("init: load local config success.");
                    completeInit(context, listener, cacheResponse.data, true);
                }
            }
        }, initTimeout);
    }

    /**
     * A listener added during state 1 is queued for completeInit or failInit. In states 2 and -1
     * it is called at once with the stored result. State 0 and unknown states throw, and an
     * unknown state is reported with codes 501/500 first.
     */
    @Override
    public void addInitListener(final InitListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener is null.");
        }

        switch (initState) {
            case 0: {
                throw new IllegalArgumentException("call before init.");
            }
            case 1: {
                break;
            }
            case 2: {
                listener.onInitSuccess(initSuccess);
                break;
            }
            case -1: {
                listener.onInitFailed(initError, initErrorMessage);
                break;
            }
            default: {
                IllegalArgumentException exception = new IllegalArgumentException(
                        "Unknown initialState: " + initState);
                ExceptionReporter.getInstance().report(501, 500, "sdk_exception", exception);
                throw exception;
            }
        }

        if (initState == 1) {
            if (pendingListeners == null) {
                pendingListeners = new LinkedList<InitListener>();
            }

            pendingListeners.add(listener);
        }
    }

    /**
     * Returns the array last passed to setPluginNames, or null if setPluginNames was never called.
     */
    public String[] getPluginNames() {
        return pluginNames;
    }

    @Override
    public LoadingDialog showLoading(Activity activity) {
        final LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show();
        return dialog;
    }

    @Override
    public void setPluginNames(String[] pluginNames) {
        this.pluginNames = pluginNames;
    }
}
