/*
 * Holds a user's profile as read from JSON, with each field bound to its JSON key through
 * @SerializedName. Fields missing from the JSON keep the defaults set here: empty strings, sex 1,
 * birthday 0, and a null token and open id.
 */
package com.lorrovio.sdk.usersystem;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** 用户信息。*/
public final class UserInfo implements Serializable {
	@SerializedName("user_name")
	private String userName = "";
	@SerializedName("nick_name")
	private String nickName = "";
	@SerializedName("pic")
	private String picUrl = "";
	@SerializedName("cover_url")
	private String coverUrl = "";
	@SerializedName("sex")
	private int sex = 1;
	/**
	 * This is the only field that can be changed after parsing, through setAccessToken.
	 */
	@SerializedName("access_token")
	private String accessToken;
	@SerializedName("birthday")
	private long birthday = 0;
	@SerializedName("open_id")
	private String openId;

	public String getUserName() {
		return userName;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	public String getAccessToken() {
		return accessToken;
	}
	public String getOpenId() {
		return openId;
	}
}
