/*
 * Carries a nickname and a password, set together through the constructor and left as mutable
 * public fields.
 */
package com.jalnerix.entity;

public class NicknameAndPassword {
    public String nickname;
    public String password;

    public NicknameAndPassword(String nickname, String password) {
        this.nickname = nickname;
        this.password = password;
    }
}
