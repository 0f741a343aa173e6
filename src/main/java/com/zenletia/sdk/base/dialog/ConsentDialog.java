/*
 * An alert dialog with Accept and Decline buttons. Each button writes its answer under KEY_CONSENT
 * in DbStorage, and shouldShow is true only while no answer is stored.
 */
package com.zenletia.sdk.base.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zenletia.sdk.base.db.DbStorage;

/**
 * Asks consent to personalised ads. Either answer is stored, and the dialog is not shown again.
 */
public class ConsentDialog extends AlertDialog {

    public static final String KEY_CONSENT = "consent_personalized_ads";

    public ConsentDialog(Activity activity) {
        super(activity);
        setTitle("Personalised ads");
        setMessage("May we use your data to show you ads that suit your interests? "
                + "You can still use the app if you decline.");
        // Not cancelable, so neither back nor a tap outside closes it; only the buttons do.
        setCancelable(false);
        setButton(BUTTON_POSITIVE, "Accept", answer(true));
        setButton(BUTTON_NEGATIVE, "Decline", answer(false));
    }

    /**
     * One listener per answer; the dialog closes itself after the click, as AlertDialog buttons
     * do.
     */
    private static OnClickListener answer(final boolean consent) {
        return new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DbStorage.getInstance().putBoolean(KEY_CONSENT, consent);
            }
        };
    }

    public static boolean shouldShow() {
        // Checks for presence rather than value, so a stored Decline (false) also stops the
        // dialog.
        return !DbStorage.getInstance().contains(KEY_CONSENT);
    }
}
