package com.jalnerix.entity;

/**
 * It has the same token, user, role, avatar and nickname fields as TokenAndAvatarUrl, but no
 * IsHadFollowedTags.
 */
public class UpgradeAccountResponse {
	/** AccessToken */
	public String Token;

	/** 用户ID */
	public String UserID;

	/** 用户角色 */
	public int Role;

	/** 头像Url */
	public String AvatarURL;

	/** 昵称 */
	public String Nickname;

}
