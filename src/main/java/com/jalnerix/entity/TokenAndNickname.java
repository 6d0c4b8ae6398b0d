/*
 * Plain holder pairing a token with basic user profile fields.
 */
package com.jalnerix.entity;

public class TokenAndNickname {
    public String Token;
    public int Role;
    public String AvatarURL;
    public String Nickname;

}
