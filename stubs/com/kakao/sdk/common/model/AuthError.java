// Stand-in for the Kakao SDK's com.kakao.sdk.common.model.AuthError.
package com.kakao.sdk.common.model;

public class AuthError extends RuntimeException {
    private final String msg;

    public AuthError(String msg) {
        super(msg);
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
