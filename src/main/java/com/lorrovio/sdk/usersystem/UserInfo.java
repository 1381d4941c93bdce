package com.lorrovio.sdk.usersystem;

import java.io.Serializable;

/** 用户信息。*/
public final class UserInfo implements Serializable {
	@com.b.a.a.b(a = "user_name")
	private String userName = "";
	@com.b.a.a.b(a = "nick_name")
	private String nickName = "";
	@com.b.a.a.b(a = "pic")
	private String picUrl = "";
	@com.b.a.a.b(a = "cover_url")
	private String coverUrl = "";
	@com.b.a.a.b(a = "sex")
	private int sex = 1;
	@com.b.a.a.b(a = "access_token")
	private String accessToken;
	@com.b.a.a.b(a = "birthday")
	private long birthday = 0;

	public String getUserName() {
		return userName;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	public String getAccessToken() {
		return accessToken;
	}
}
