/*
 * Holds a token plus user profile fields. Jackson skips JSON keys that have no matching field.
 */
package com.jalnerix.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TokenAndAvatarUrl {

    public String Token;
    public String AvatarURL;
    public boolean IsHadFollowedTags;
    public int Role;
    public String UserID;
    public String Nickname;
}
