/*
 * A single process-wide holder of the SDK's settings. Host values come from manifest meta-data
 * through the context given to init, and flags come from DbStorage. The ad settings are read on
 * each call from the "data" object of the config last passed to setServerConfig. Until a config is
 * set, serverConfig is a Json built on null, and each getter passes its fallback, such as 0 or
 * false, to the Json read.
 */
package com.zenletia.internal.sdk.base;

import android.content.Context;

import com.zenletia.sdk.base.db.DbStorage;
import com.zenletia.sdk.base.util.AppEnvironment;
import com.zenletia.sdk.base.util.Json;
import com.zenletia.sdk.base.util.MetaDataUtils;

import java.util.Map;

/**
 * The SDK's settings: the host's meta-data, and the config loaded by BaseSdkInitializer, whose
 * "data" object holds the ad settings.
 */
public class SdkConfig {

    private static SdkConfig instance;
    private Context context;
    /**
     * Starts as a Json object rather than null, so data() never dereferences a null field before
     * setServerConfig runs.
     */
    private Json serverConfig = new Json(null);

    public static SdkConfig getInstance() {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }

    public void init(Context context) {
        // Only the application context is kept, so this singleton does not hold an activity alive.
        this.context = context.getApplicationContext();
    }

    public void setServerConfig(Json config) {
        serverConfig = config;
    }

    /**
     * Looks a key up under "data", the object that holds the ad settings.
     */
    private Json data(String key) {
        return serverConfig.get("data").get(key);
    }

    public String getAppKey() {
        return MetaDataUtils.getString(context, "com.zenletia.sdk.app_key");
    }

    public String getVersion() {
        return SdkConstants.SDK_VERSION;
    }

    public String getGVersion() {
        return AppEnvironment.getInstance().getVersionName();
    }

    public int getPolicyVersion() {
        return data("policy_version").getInt(0);
    }

    /**
     * Flags live in DbStorage, so they persist across runs, unlike the server config; setFlag only
     * ever writes true.
     */
    public boolean isFlagSet(String key) {
        return DbStorage.getInstance().getBoolean(key, false);
    }

    public void setFlag(String key) {
        DbStorage.getInstance().putBoolean(key, true);
    }

    public boolean isZenletiaShowPolicy() {
        return data("zenletia_show_policy").getBoolean(false);
    }

    /**
     * 1 shows the banner at the top, 2 at the bottom, anything else none.
     */
    public int getBannerType() {
        return data("banner_type").getInt(0);
    }

    public Map<String, String> getBannerAdGroupMap() {
        return data("banner_ad_group").getStringMap();
    }

    public boolean isInterstitialAdEnable() {
        return data("interstitial_ad_enable").getBoolean(false);
    }

    public Map<String, String> getInterstitialAdGroupMap() {
        return data("interstitial_ad_group").getStringMap();
    }

    /**
     * The gap after an interstitial, "start[,end]" in seconds, or null when the placement has none.
     */
    public String getInterstitialAdPartTime(String placement) {
        // Looked up per placement, so each placement has its own gap.
        return data("interstitial_ad_part_time").get(placement).getString();
    }

    public boolean isRewardVideoAdEnable() {
        return data("reward_video_ad_enable").getBoolean(false);
    }

    public Map<String, String> getRewardVideoAdGroupMap() {
        return data("reward_video_ad_group").getStringMap();
    }

    public boolean isSkipRewardVideoAd() {
        return data("skip_reward_video_ad").getBoolean(false);
    }
}
