/*
 * A game screen that wires the SDK into an activity: onCreate starts init and keeps the AdManager
 * it gets back at once, and the activity's results and its destroy are passed to that same
 * manager.
 */
package com.zenletia.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zenletia.common.sdk.AdManager;
import com.zenletia.common.sdk.SdkCore;
import com.zenletia.sdk.base.InitListener;

/**
 * A game's main screen: it starts the SDK, asks for a banner and hands its results and its end
 * to the AdManager.
 */
public class MainActivity extends Activity {

    public AdManager adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager comes back before init finishes; the listener only logs under "Example",
        // which ExampleRun reads back.
        adManager = SdkCore.getInstance().init(this, new InitListener() {
            @Override
            public void onInitSuccess(boolean hasConfig) {
                Log.i("Example", "SDK ready, config found: " + hasConfig);
            }

            @Override
            public void onInitFailed(Throwable error, String message) {
                Log.e("Example", "SDK init failed: " + message, error);
            }
        });
        // Asked for right away; per SdkCore.init, the ads start only once the config is in.
        adManager.showBanner("main");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        adManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Called before super.onDestroy, while the activity is still alive.
        adManager.onDestroy();
        super.onDestroy();
    }
}
