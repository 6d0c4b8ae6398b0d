/*
 * Identifies a user by its Id, Nickname and AvatarUrl strings.
 */
package com.jalnerix.entity;

public class LeanCloudWho {
    public String Id;
    public String Nickname;
    public String AvatarUrl;
}
