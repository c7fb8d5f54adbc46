// Stand-in for the Kakao SDK's com.kakao.sdk.user.model.User.
package com.kakao.sdk.user.model;

/**
 * Holds only id and account, unlike the Kakao SDK's User.
 */
public class User {
    private final Long id;
    private final Account kakaoAccount;

    public User(Long id, String email, String nickname, String profileImageUrl) {
        this.id = id;
        this.kakaoAccount = new Account(email, new Profile(nickname, profileImageUrl));
    }

    public Long getId() {
        return id;
    }

    public Account getKakaoAccount() {
        return kakaoAccount;
    }
}
