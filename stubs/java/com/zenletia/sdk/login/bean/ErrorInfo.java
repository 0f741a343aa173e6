// Stand-in for the login SDK's error (a sign-in service, not rebuilt here).
package com.zenletia.sdk.login.bean;

public class ErrorInfo {

    public final String message;

    public ErrorInfo(String message) {
        this.message = message;
    }
}
