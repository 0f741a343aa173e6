// Stand-in for the login SDK's user (a sign-in service, not rebuilt here).
package com.zenletia.sdk.login.bean;

public class UserInfo {

    private final String userId;
    private final boolean noAds;

    public UserInfo(String userId, boolean noAds) {
        this.userId = userId;
        this.noAds = noAds;
    }

    public boolean isNoAds() {
        return noAds;
    }
}
