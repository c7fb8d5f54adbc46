// Stand-in for the Kakao SDK's com.kakao.sdk.user.model.Account.
package com.kakao.sdk.user.model;

/**
 * Holds only email and profile, unlike the Kakao SDK's Account.
 */
public class Account {
    private final String email;
    private final Profile profile;

    Account(String email, Profile profile) {
        this.email = email;
        this.profile = profile;
    }

    public String getEmail() {
        return email;
    }

    public Profile getProfile() {
        return profile;
    }
}
