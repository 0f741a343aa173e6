/*
 * Shows a fixed privacy notice with an Agree button; agreeing stores a flag in the SdkConfig
 * singleton named after the current policy version, so each new version needs its own agreement.
 */
package com.zenletia.sdk.base.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zenletia.internal.sdk.base.SdkConfig;

/**
 * The privacy policy. Agreeing sets the flag of the current policy version.
 */
public class PolicyDialog extends AlertDialog {

    public PolicyDialog(Activity activity, boolean cancelable) {
        super(activity);
        setTitle("Privacy policy");
        setMessage("This app collects usage data and device identifiers to show ads and to "
                + "improve the app. Please read and agree to our privacy policy to continue.");
        setCancelable(cancelable);
        setButton(BUTTON_POSITIVE, "Agree", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The name is built at click time, so the policy version current then is recorded,
                // e.g. version 3 gives "policy_3".
                SdkConfig config = SdkConfig.getInstance();
                config.setFlag("policy_" + config.getPolicyVersion());
            }
        });
    }
}
