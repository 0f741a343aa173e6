// Stand-in for the login SDK (a sign-in service, not rebuilt here): it reads the sign-in result
// that the sign-in screen returns for REQUEST_CODE.
package com.zenletia.sdk.login;

import android.app.Activity;
import android.content.Intent;

import com.zenletia.sdk.login.bean.ErrorInfo;
import com.zenletia.sdk.login.bean.UserInfo;

public class LoginManager {

    public static final int REQUEST_CODE = 0x2a01;
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_NO_ADS = "no_ads";
    public static final String EXTRA_ERROR = "error";

    private static LoginManager instance;
    private LoginListener listener;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void setLoginListener(LoginListener listener) {
        this.listener = listener;
    }

    /**
     * A cancelled result gives onCancel, an error extra onLoginFailed, a user id onLoginSuccess;
     * other request codes and results are ignored.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else if (data != null && data.hasExtra(EXTRA_ERROR)) {
            listener.onLoginFailed(new ErrorInfo(data.getStringExtra(EXTRA_ERROR)));
        } else if (data != null && data.hasExtra(EXTRA_USER_ID)) {
            listener.onLoginSuccess(new UserInfo(data.getStringExtra(EXTRA_USER_ID),
                    data.getBooleanExtra(EXTRA_NO_ADS, false)));
        }
    }
}
