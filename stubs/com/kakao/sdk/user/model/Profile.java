// Stand-in for the Kakao SDK's com.kakao.sdk.user.model.Profile.
package com.kakao.sdk.user.model;

/**
 * Holds no thumbnail URL, unlike the Kakao SDK's Profile.
 */
public class Profile {
    private final String nickname;
    private final String profileImageUrl;

    Profile(String nickname, String profileImageUrl) {
        this.nickname = nickname;
        this.profileImageUrl = profileImageUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }
}
