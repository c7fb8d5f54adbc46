// Stand-in for the Kakao SDK's com.kakao.sdk.auth.model.OAuthToken.
package com.kakao.sdk.auth.model;

/** The sign-in token; the app only checks that one came. */
public class OAuthToken {
}
