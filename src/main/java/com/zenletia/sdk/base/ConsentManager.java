/*
 * The process-wide entry point for consent. requestConsent marks the request as done and reports
 * success, showConsentDialog puts up a new ConsentDialog, and showPolicy hands over to
 * BaseSdk.checkPolicy.
 */
package com.zenletia.sdk.base;

import android.app.Activity;

import com.zenletia.sdk.base.dialog.ConsentDialog;

/**
 * Consent state 1 means consent was not requested yet in this process, 2 that it was.
 */
public class ConsentManager {

    private static ConsentManager instance;
    /**
     * Held in memory only, so it starts at 1 again in each new process.
     */
    private int consentState = 1;

    public static ConsentManager getInstance() {
        if (instance == null) {
            instance = new ConsentManager();
        }
        return instance;
    }

    public int getConsentState() {
        return consentState;
    }

    /**
     * The answer itself is kept by ConsentDialog, so the request completes at once.
     */
    public void requestConsent(ConsentCallback callback) {
        // Set before the callback runs, so the callback already sees state 2.
        consentState = 2;
        callback.onComplete(true);
    }

    public ConsentDialog showConsentDialog(Activity activity) {
        // Does not check ConsentDialog.shouldShow, so each call shows a new dialog.
        ConsentDialog dialog = new ConsentDialog(activity);
        dialog.show();
        return dialog;
    }

    public void showPolicy(Activity activity) {
        BaseSdk.getInstance().checkPolicy(activity);
    }
}
