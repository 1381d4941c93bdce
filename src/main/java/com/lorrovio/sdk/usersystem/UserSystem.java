/*
 * Runs login, registration and third-party authorization, and reports each outcome as one
 * UserResult to a Callback. A busy flag stops overlapping operations: every starting method calls
 * checkNotBusy first. The flag is cleared by cancel, onFailure or setUserInfo. Network calls go
 * through an HttpTask that reports back to this object, and onSuccess passes the raw JSON to
 * setUserInfo. Because setUserInfo is also exposed to WebView JavaScript, a page can deliver the
 * result directly.
 */
package com.lorrovio.sdk.usersystem;

import com.lorrovio.sdk.http.HttpHelper.RequestMode;
import com.lorrovio.sdk.http.HttpTask;
import com.lorrovio.sdk.http.HttpTask.ResultCallback;
import com.lorrovio.sdk.util.JsonUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 提供用户系统的各种功能。
 */
public final class UserSystem implements ResultCallback {
	/** 是否正在获取用户信息中 */
	private boolean busy = false;
	private HttpTask requestTask;
	private int type;

	public interface Callback {
		public void onResult(UserResult result);
		public void onLoadUrl(String url);
	}

	private Callback callback;
	
	public UserSystem(int type, Callback callback) {
		// Only types 1, 2 and 3 are accepted; any other value throws.
		if (type == 2 || type == 3 || type == 1) {
			this.type = type;
		} else {
			throw new IllegalArgumentException("type must be TYPE_SINA, TYPE_QQ or TYPE_ktv");
		}
		if (callback != null) {
			this.callback = callback;
		} else {
			throw new IllegalArgumentException("callback must not be null!");
		}
	}

	/**
	 * 用户名密码登录
	 * @param userName 用户名
	 * @param password 密码
	 */
	public void login(String userName, String password) {
		checkNotBusy();
		busy = true;
		// Before posting, login also asks the callback to load the base user API URL.
		callback.onLoadUrl(com.lorrovio.lib.config.ApiConfig.getUserApiUrl());
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("user_name", userName);
		data.put("password", password);
		sendRequest("login", data);
	}

	/**
	 * 第三方授权登录（type 1: QQ，type 2: 新浪）
	 */
	void authorizeThirdParty() {
		// For type 3 this sets busy without loading anything, so busy stays set until cancel or a
		// result arrives.
		checkNotBusy();
		busy = true;
		if (type == 1) {
			callback.onLoadUrl("https://graph.qq.com/oauth2.0/authorize?scope=upload_pic,add_topic,get_user_info&client_id=YOUR_QQ_APP_ID&display=mobile&response_type=code&redirect_uri=https://callback.vendor.example/qq");					
		} else if (type == 2) {
			callback.onLoadUrl("https://api.weibo.com/oauth2/authorize?scope=follow_app_official_microblog&forcelogin=true&client_id=YOUR_WEIBO_APP_KEY&display=mobile&redirect_uri=https://callback.vendor.example/thirdlogin/sina");
		}
	}

	/**
	 * 用户名密码注册，只支持 type 3
	 * @param userName 用户名
	 * @param password 密码
	 */
	public void register(String userName, String password) {
		checkNotBusy();
		// The busy check runs before the type check, so a busy instance throws
		// IllegalStateException even for a wrong type.
		if (type == 3) {
			busy = true;
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("user_name", userName);
			data.put("password", password);
			sendRequest("register", data);
		} else {
			throw new IllegalArgumentException("register only for TYPE_ktv");
		}
	}

	/**
	 * 取消访问网络
	 */
	public void cancel() {
		busy = false;
		if (requestTask != null) {
			requestTask.cancel(true);
		}
	}

	private void sendRequest(String method, HashMap<String, Object> data) {
		// The method name is appended to the base URL, e.g. base + "login".
		String url = com.lorrovio.lib.config.ApiConfig.getUserApiUrl() + method;
		// Only "user/show" is sent as GET; "login" and "register" use POST.
		requestTask = new HttpTask(url, data, this, method.equals("user/show") ? 
				RequestMode.REQUEST_MODE_GET : RequestMode.REQUEST_MODE_POST);
		requestTask.execute();
	}

	private void checkNotBusy() {
		if (busy) {
			throw new IllegalStateException("Authorize is busy");
		}
	}

	/**
	 * 获取用户信息失败
	 */
	@Override
	public void onFailure() {
		busy = false;
		// A failure is reported as a null result.
		callback.onResult(null);
	}

	/**
	 * 获取用户信息成功
	 * @param result 原始的 json 字符串
	 */
	@Override
	public void onSuccess(String result) {
		setUserInfo(result);
	}

	/**
	 * 使用 sdk 内部中对用户信息的默认处理
	 * @param result 原始的 json 字符串
	 */
	@android.webkit.JavascriptInterface
	public void setUserInfo(String result) {
		UserResult userInfo = null;

		try {
			// First tries the full UserResult mapping. If that throws, only "code" and "msg" are
			// read. If the text is not JSON at all, userInfo stays null.
			userInfo = JsonUtils.fromJson(result, UserResult.class);
		} catch (Exception e) {
			try {
				JSONObject json = new JSONObject(result);
				userInfo = new UserResult();
				userInfo.setCode(json.optInt("code"));
				userInfo.setMessage(json.optString("msg"));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} finally {
			// On every path, busy is cleared and the callback gets one result, possibly null.
			busy = false;
			callback.onResult(userInfo);
		}
	}
}
