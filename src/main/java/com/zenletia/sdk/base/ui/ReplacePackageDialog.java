/*
 * Prompts the user to install a newer app build, with a single Install button that fires an
 * ACTION_VIEW intent for the given URL from the host activity; cancelability is left at the dialog
 * default.
 */
package com.zenletia.sdk.base.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Tells the user that a new version of the app is available. The button opens its URL.
 */
public class ReplacePackageDialog extends AlertDialog {

    public ReplacePackageDialog(final Activity activity, final String url) {
        super(activity);
        setTitle("New version");
        setMessage("A new version of this app is available. Please install it to keep playing.");
        setButton(BUTTON_POSITIVE, "Install", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The URL is parsed only on click; if no app can handle it, startActivity throws
                // ActivityNotFoundException.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
    }
}
