// Stand-in for the login SDK's listener (a sign-in service, not rebuilt here).
package com.zenletia.sdk.login;

import com.zenletia.sdk.login.bean.ErrorInfo;
import com.zenletia.sdk.login.bean.UserInfo;

public interface LoginListener {

    void onLogout();

    void onLoginFailed(ErrorInfo errorInfo);

    void onLoginSuccess(UserInfo userInfo);

    void onUserInfoUpdated(UserInfo userInfo);

    void onCancel();
}
