/*
 * Builds an untitled dialog whose only content is an indeterminate ProgressBar; back presses and
 * outside touches cannot close it, so only the caller's dismiss does.
 */
package com.zenletia.sdk.base.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A progress spinner that the caller dismisses.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(activity));
        setCancelable(false);
    }
}
