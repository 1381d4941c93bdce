/*
 * Static session operations: most methods send one request, and its callback stores the result in
 * CacheManager's app cache under a fixed key, then posts an EventBus event or calls the top
 * activity when it implements a listener interface. The cached "AccessToken" is the shared state
 * that many requests read and skip without, so the login paths cache it before calling
 * refreshUserInfo. refreshUserInfo fans out by flag to the bag gift, favourite star, mission and
 * family requests, and gift sending, following and mission awarding call back into it or into
 * ensureMissionLoaded to resync. lastFavRequestTime links local follow edits to requestFavStars,
 * which skips its server fetch for 30 seconds after such an edit.
 */
package com.lorrovio.lib.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.format.DateUtils;

import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.BaseApplication;
import com.lorrovio.lib.PermissionChecker;
import com.lorrovio.lib.api.FamilyApi;
import com.lorrovio.lib.api.GiftListApi;
import com.lorrovio.lib.api.MountApi;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.api.SessionApi;
import com.lorrovio.lib.api.UserApi;
import com.lorrovio.lib.api.WonderGiftApi;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.config.UserTagHelper;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.model.BagGift;
import com.lorrovio.lib.model.BagGiftResult;
import com.lorrovio.lib.model.Family;
import com.lorrovio.lib.model.FamilyInfoResult;
import com.lorrovio.lib.model.FamilyMemberData;
import com.lorrovio.lib.model.FavStarListResult;
import com.lorrovio.lib.model.Finance;
import com.lorrovio.lib.model.GiftListResult;
import com.lorrovio.lib.model.KeyWordResult;
import com.lorrovio.lib.model.MissionListResult;
import com.lorrovio.lib.model.MissionNumResult;
import com.lorrovio.lib.model.MountListResult;
import com.lorrovio.lib.model.PropertiesListResult;
import com.lorrovio.lib.model.PublicInformResult;
import com.lorrovio.lib.model.RechargeRecordListResult;
import com.lorrovio.lib.model.SensitiveWordResult;
import com.lorrovio.lib.model.SignListResult;
import com.lorrovio.lib.model.UserInfoResult;
import com.lorrovio.lib.model.WonderGiftResult;
import com.lorrovio.lib.service.FavStarNotifier;
import com.lorrovio.lib.ui.DrawBonusListener;
import com.lorrovio.lib.ui.FavStarsListener;
import com.lorrovio.lib.ui.LoginListener;
import com.lorrovio.lib.ui.MissionListListener;
import com.lorrovio.lib.ui.MountMallListener;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.PostRequestBuilder;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.request.ResultListener;
import com.lorrovio.sdk.usersystem.UserResult;
import com.lorrovio.sdk.usersystem.UserSystem;
import com.lorrovio.sdk.util.AppEnvironment;
import com.lorrovio.sdk.util.CryptoHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户会话操作，负责用户对应的一系列操作
 */
public final class UserSession2 {
	/**
	 * Time in ms of the last successful follow or unfollow, and only addFollow and cancelFollow
	 * set it. requestFavStars compares it with the clock, and the initial 0 lets the first fetch
	 * through because the current epoch time is far more than 30 seconds past it.
	 */
	private static long lastFavRequestTime = 0;

    /**
     * Caches the mission count under "missionCount" and posts no event; a failure leaves any
     * earlier value in place.
     */
    public static void requestMissionCount() {
        new RequestBuilder<MissionNumResult>(MissionNumResult.class, ApiConfig.getBaseUrl(), "zone/mission_num").
        execute(new ResultCallback<MissionNumResult>() {
            @Override
            public void onSuccess(MissionNumResult result) {
                CacheManager.getAppCache().put("missionCount", result);
            }

            @Override
            public void onFailure(MissionNumResult result) {

            }
        });
    }

	/**
	 * 确保任务列表被加载
	 */
    public static void ensureMissionLoaded(String mission, Context context) {
        MissionListResult listResult = (MissionListResult)CacheManager.getAppCache().get("MissionList");
        // Refetches when no list is cached or when the mission has no key in the completed map.
        // requestMissionList keeps only keys of listed missions, so after a gift send a
        // "send_gift" key missing from the map triggers a refetch that can pick up a new
        // completion, while a key with any value, claimable or claimed, skips the request.
        if(listResult == null || listResult.getData().getCompletedMission().get(mission) == null) {
            UserSession2.requestMissionList(context);
        }
    }

    /**
     * 请求敏感词
     */
    public static void requestSensitiveWords() {
        // Same blacklist endpoint as requestKeyWords but with path suffix 1; only the data part is
        // cached, under "sensitive_word", and a failure keeps the old value.
        new RequestBuilder<SensitiveWordResult>(SensitiveWordResult.class, ApiConfig.getBaseUrl(), "public/blackword_list/" + 1).
                execute(new ResultCallback<SensitiveWordResult>() {
                    @Override
                    public void onSuccess(SensitiveWordResult result) {
                        CacheManager.getAppCache().put("sensitive_word", result.getData());
                    }

                    @Override
                    public void onFailure(SensitiveWordResult result) {

                    }

                });
    }

    /**
     * Fetches the same endpoint with path suffix 0 and caches its data under "key_word"; a failure
     * keeps the old value.
     */
    public static void requestKeyWords() {
        new RequestBuilder<KeyWordResult>(KeyWordResult.class, ApiConfig.getBaseUrl(), "public/blackword_list/" + 0).
                execute(new ResultCallback<KeyWordResult>() {
                    @Override
                    public void onSuccess(KeyWordResult result) {
                        CacheManager.getAppCache().put("key_word", result.getData());
                    }

                    @Override
                    public void onFailure(KeyWordResult result) {

                    }

                });
    }

    public static void requestRechargeAward() {
        new RequestBuilder<PublicInformResult>(PublicInformResult.class, ApiConfig.getBaseUrl(), "public/inform?type=2").
                execute(new ResultCallback<PublicInformResult>() {
                    @Override
                    public void onSuccess(PublicInformResult result) {
                        // Caches only the message of the first inform entry as "recharge_award";
                        // an empty list or a null first entry leaves the cache unchanged.
                        if (result.getDataList().size() > 0) {
                            if (result.getDataList().get(0) != null) {
                                CacheManager.getAppCache().put("recharge_award", result.getDataList().get(0).getmMsg());
                            }
                        }
                    }

                    @Override
                    public void onFailure(PublicInformResult result) {

                    }
                });
    }

    public static void requestProperties() {
        new RequestBuilder<PropertiesListResult>(PropertiesListResult.class, ApiConfig.getBaseUrl(), "properties/list").
                execute(new ResultCallback<PropertiesListResult>() {
                    @Override
                    public void onSuccess(PropertiesListResult result) {
                        // Maps each property id to its content; when ids repeat, the later entry
                        // wins because HashMap.put replaces the earlier value.
                        HashMap<String, String> propertyMap = new HashMap<String, String>();
                        for (PropertiesListResult.Data data : result.getDataList()) {
                            propertyMap.put(data.getmId(), data.getmContent());
                        }
                        // Only a non-empty list replaces the cached map and posts
                        // REQUEST_NOTICE_LIST_SUCCESS, so an empty response keeps the earlier
                        // properties and stays silent.
                        if (result.getDataList().size() > 0) {
                            CacheManager.getAppCache().put("properties_list", propertyMap);
                            EventBus.getInstance().post(EventType.REQUEST_NOTICE_LIST_SUCCESS);
                        }
                    }

                    @Override
                    public void onFailure(PropertiesListResult result) {

                    }
                });
    }

    /**
     * 请求用户签到信息
     */
    public static void requestSignList(String accessToken) {
        // A null token sends nothing and leaves the cache as it is. The "f" entry of the shared
        // request params goes out as "qd".
        if(accessToken != null) {
            new RequestBuilder<SignListResult>(SignListResult.class, ApiConfig.getBaseUrl(), "sign/list").add(accessToken).
                    add("qd", AppEnvironment.RequestParams.getParams().get("f")).
                    execute(new ResultCallback<SignListResult>() {


                        @Override
                        public void onSuccess(SignListResult result) {
                            if (result != null) {
                                CacheManager.getAppCache().put("day_signed_list_key", result);
                                EventBus.getInstance().post(EventType.DAILY_SIGN_LIST_RESULT);
                            }
                        }

                        @Override
                        public void onFailure(SignListResult result) {
                            // A failure drops the cached sign list, so readers don't keep a stale
                            // one, and DAILY_SIGN_LIST_RESULT is not posted.
                            CacheManager.getAppCache().remove("day_signed_list_key");
                        }
                    });
        }
    }

	/**
     * 授权登陆回调
     */
    private static boolean authorizePending = false;

	/**
	 * Receives the results of both register and login on the shared authorizer. It clears the
	 * tracking id and updates user tags before branching, so every result, including null, goes
	 * through those two steps.
	 */
	private static UserSystem.Callback authorizeCallback = new UserSystem.Callback() {
		@Override
		public void onResult(UserResult result) {
			// Back to 0 here; refreshUserInfo sets it to the user id once user info arrives.
			AppEnvironment.RequestParams.setTrackingId(0);

			Activity fromActivity = PermissionChecker.getInstance().getTopActivity();

			// 刷新为非注册用户
			UserTagHelper.updateTags(new UserTagHelper.Tag[] {
					UserTagHelper.Tag.UN_REGISTER_USER,
					},
					new UserTagHelper.Tag[] {
							UserTagHelper.Tag.REGISTER_USER ,
					}, false, fromActivity);

			if(result == null) {
				// A null result is reported as onAuthorizeFailure, but only when the top activity
				// is a LoginListener.
				if(fromActivity instanceof LoginListener) {
					((LoginListener)fromActivity).onAuthorizeFailure();
				}
			} else if(result.isSuccess()) {
				String accessToken = result.getData().getAccessToken();
				String openId = result.getData().getOpenId();
				// Stores the token and openId joined with no separator; authorize later tests this
				// string with contains() for both parts. Example: token "t1" and openId "o9" are
				// stored as "t1o9".
				PreferenceHolder.getPrefs().edit().putString("authorize_info", accessToken + openId).commit();

				// onLogin caches the token before it requests user info, which refreshUserInfo
				// needs.
				UserSession2.onLogin(result);

				// 第三方注册用户数
				com.umeng.a.c.b(BaseApplication.getApplication(), "key_register_count");

				SyncHelper.sync();
				// The success branch returns here, so only null and failed results reach the sync
				// and the reset of authorizePending below.
				return;

			} else {
				// A failed result is handed to onLoginFinished so the login screen can show it.
				if(fromActivity instanceof LoginListener) {
					((LoginListener)fromActivity).onLoginFinished(result);
				}
			}

			SyncHelper.sync();

			authorizePending = false;
		}

		@Override
		public void onLoadUrl(String url) {
		}
    };

	/**
	 * One UserSystem shared by authorize and authorizeLogin; both call cancel on it before
	 * starting the next register or login, and its results arrive in authorizeCallback.
	 */
	private static UserSystem authorizer = new UserSystem(3, authorizeCallback);

	/**
     * 执行授权登陆
     */
    public static void authorize(String openId, String accessToken) {
        SharedPreferences sharedPreferences = PreferenceHolder.getPrefs();
        String oldAuthorizeInfo = sharedPreferences.getString("authorize_info", "");
        String cachedToken = (String)CacheManager.getAppCache().get("AccessToken");
        // Takes the login path only when a token is cached and the stored authorize string
        // contains both that token and this openId, meaning this openId already went through
        // authorizeCallback with the session's current token. Otherwise it marks authorizePending
        // and registers, and the result again comes back through authorizeCallback.
        if(cachedToken != null && oldAuthorizeInfo.contains(cachedToken) && oldAuthorizeInfo.contains(openId)) {
            authorizeLogin(openId, accessToken);
            UserSession.getUserInfo();
        } else {
            authorizePending = true;
            authorizer.cancel();
            authorizer.register(openId, accessToken);
        }
    }

	/**
     * 执行授权登陆
     */
    public static void authorizeLogin(String openId, String accessToken) {
        // Clears authorizePending, cancels the shared authorizer, then starts a login whose result
        // comes back through authorizeCallback.
        authorizePending = false;
		authorizer.cancel();
		authorizer.login(openId, accessToken);
    }

	/**
     * 登陆
     */
    public static void onLogin(UserResult result) {
        // Order matters: the token is put in the app cache before refreshUserInfoBasic, because
        // refreshUserInfo does nothing without "AccessToken" in the cache. requestSignList
        // receives the token directly, so its place doesn't depend on the cache. The encrypted
        // copy is saved with commit(), which writes the preferences synchronously.
        String accessToken = result.getData().getAccessToken();
        requestSignList(accessToken);
        CacheManager.getAppCache().put("AccessToken", accessToken);
        SharedPreferences prefs = PreferenceHolder.getPrefs();
        String encryAT = CryptoHelper.encrypt(accessToken);
        prefs.edit().putString("encrypted_access_token", encryAT).commit();
        refreshUserInfoBasic(BaseApplication.getApplication());
    }

    /**
     * QQ登陆
     */
    public static void qqLogin(final Context context, String openId, String accessToken, String appId) {
        // The loading text shown here is closed by both callbacks below.
        ToastUtils.showLoadingText(context, context.getResources().getString(AppResources.Strings.loggingIn));
        // Posts the openId and token with appId sent as both clientId and appId, plus via=android,
        // the channel as qd and tpf=qq.
        new PostRequestBuilder<UserResult>(UserResult.class, ApiConfig.getLoginUrl()).add("openId", openId).add("clientId", appId).
                add("appId", appId).add("access_token", accessToken).add("via", "android").
                add("qd", AppEnvironment.RequestParams.getParams().get("f")).
                add("tpf", "qq").
                execute(new ResultCallback<UserResult>() {
                    @Override
                    public void onSuccess(UserResult result) {
                        // The token is cached before refreshAllUserData because refreshUserInfo
                        // reads it from the cache and skips without it; the full refresh then also
                        // requests bag gifts, favourite stars, missions and family.
                        CacheManager.getAppCache().put("AccessToken", result.getData().getAccessToken());
                        PreferenceHolder.getPrefs().edit().putString("encrypted_access_token",
                                CryptoHelper.encrypt(result.getData().getAccessToken())).commit();
                        refreshAllUserData(context);
                        requestSignList(result.getData().getAccessToken());
                        // Closes the loading dialog opened above, also where no login screen does.
                        ToastUtils.dismissLoadingDialog();
                    }

                    @Override
                    public void onFailure(UserResult result) {
                        // Failure shows loginFailed and closes the loading dialog; nothing is
                        // cached.
                        ToastUtils.showToastRes(AppResources.Strings.loginFailed, 0);
                        ToastUtils.dismissLoadingDialog();
                    }
                });
    }

    /**
     * 同步充值用户标签
     */
    public static void syncRechargeStatus(final Context context) {
        // Without a cached token nothing is sent. getRechargeRecords is called with 0 and 0 after
        // the token. A successful result with a non-zero count calls updateTags with the
        // UN_REGISTER_USER and UN_EXPENSE_USER tags in the first array and REGISTER_USER and
        // EXPENSE_USER in the second. Zero records or a failure leaves the tags alone.
        if(CacheManager.getAppCache().contains("AccessToken")) {
            String accessToken = (String)CacheManager.getAppCache().get("AccessToken");
            UserApi.getRechargeRecords(accessToken, 0, 0).
                    execute(new ResultCallback<RechargeRecordListResult>() {
                        @Override
                        public void onSuccess(RechargeRecordListResult result) {
                            // 若已经充值
                            if(result.isSuccess() && result.getCount() != 0) {
                                // 刷新为注册用户&支付用户
                                UserTagHelper.updateTags(new UserTagHelper.Tag[] {
                                                UserTagHelper.Tag.UN_REGISTER_USER,
                                                UserTagHelper.Tag.UN_EXPENSE_USER,
                                        },
                                        new UserTagHelper.Tag[] {
                                                UserTagHelper.Tag.REGISTER_USER,
                                                UserTagHelper.Tag.EXPENSE_USER
                                        }, false, context);
                            }
                        }

                        @Override
                        public void onFailure(RechargeRecordListResult result) {

                        }
                    });
        }
    }

	/**
     * 请求礼物列表
     */
    public static void requestGiftList() {
        // Caches the gift list under "GiftList" and posts ISSUE_GIFT_LIST_DIALOG_NOTIFY so an open
        // gift dialog can redraw.
        GiftListApi.giftList().execute(new ResultCallback<GiftListResult>() {
            @Override
            public void onSuccess(GiftListResult result) {
                CacheManager.getAppCache().put("GiftList", result);
                EventBus.getInstance().post(EventType.ISSUE_GIFT_LIST_DIALOG_NOTIFY);
            }

            @Override
            public void onFailure(GiftListResult result) {

            }
        });
    }

    /**
     * 请求礼物列表并加载礼物图标
     */
    public static void requestGiftListWithImages() {
        // GiftListLoader writes the same "GiftList" key and starts icon loads for icons not yet
        // cached, but posts no event.
        GiftListApi.giftList().execute(new GiftListLoader());
    }

    /**
     * 加载商城坐骑
     */
    public static void loadMountMall() {
        MountApi.getMountList().execute(new ResultCallback<MountListResult>() {
            @Override
            public void onSuccess(MountListResult result) {
                // The cache is written before the top activity is told, so onMountMallChanged can
                // read the new list from "MountMall".
                CacheManager.getAppCache().put("MountMall", result);
                Activity activity = PermissionChecker.getInstance().getTopActivity();
                if(activity instanceof MountMallListener) {
                    MountMallListener listener = (MountMallListener)activity;
                    listener.onMountMallChanged();
                }
            }

            @Override
            public void onFailure(MountListResult mountListResult) {

            }
        });
    }

    /**
     * 请求关注列表
     */
    public static void requestFavStars(final Context context) {
    	// Without a cached token no request is sent, and REQUEST_FAV_STAR_FAILED is posted 1000 ms
    	// later through a Handler on the calling thread's Looper, so the calling thread must have
    	// a Looper.
    	if(!CacheManager.getAppCache().contains("AccessToken")) {
    		new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					EventBus.getInstance().post(EventType.REQUEST_FAV_STAR_FAILED);
				}
			}, 1000);
    		return;
    	}
    	String curRequestTime = System.currentTimeMillis() + "";
    	// Throttle: a fetch runs only when more than 30,000 ms have passed since the last local
    	// follow edit. Example: follow at t=100,000; a call at t=120,000 gives 20,000, so it
    	// skips, while a call at t=131,000 gives 31,000 and fetches.
    	if(Long.parseLong(curRequestTime) - lastFavRequestTime > 30 * 1000) {
			String accessToken = (String)CacheManager.getAppCache().get("AccessToken");
	        RequestBuilder<FavStarListResult> builder = new RequestBuilder<FavStarListResult>
	        (FavStarListResult.class, ApiConfig.getBaseUrl(), "user/following_list");
	        builder.add(accessToken).add(AppEnvironment.RequestParams.getParams()).
            add("qd", AppEnvironment.RequestParams.getParams().get("f")).
            execute(new ResultCallback<FavStarListResult>() {
	
	            @Override
	            public void onSuccess(FavStarListResult result) {
	            	// Each room's visitor count is replaced in place by CountUtils.toDisplayCount
	            	// before sorting, so the cached list holds display values.
	            	for(FavStarListResult.Room room : result.getData().getRoomList()) {
                		int visitorCount = room.getVisitorCount();
						room.setVisitorCount(CountUtils.toDisplayCount(visitorCount));
                	}
	                // Sorting runs in FavStarSortTask off the main thread; the cache write, the
	                // notifier check and REQUEST_FAV_STAR_SUCCESS come from its onPostExecute, so
	                // listeners see the sorted list.
	                new FavStarSortTask(context).execute(result);
	            }
	
	            @Override
	            public void onFailure(FavStarListResult result) {
	                // Failure lets AppHelper handle the error code, schedules a FavStarNotifier
	                // hint and posts REQUEST_FAV_STAR_FAILED, and the cached list stays as it was.
	                AppHelper.handleErrorCode(context, result.getCode());
	                FavStarNotifier.getInstance(context).scheduleHint();
	                EventBus.getInstance().post(EventType.REQUEST_FAV_STAR_FAILED);
	            }
	        });
    	} else {
    		// Inside the 30-second window no request is made: REQUEST_FAV_STAR_SUCCESS is posted
    		// after 1 s, and listeners then read the "FavStarList" cache that addFollow or
    		// cancelFollow patched.
    		new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					EventBus.getInstance().post(EventType.REQUEST_FAV_STAR_SUCCESS);
				}
			}, 1 * 1000);    		
    	}
    }

    /**
     * 刷新用户财产信息
     * @param context
     */
    public static void refreshUserInfoBasic(Context context) {
        // Sets only the bag gift and mission flags; the user info fetch, caching and daily session
        // bookkeeping in refreshUserInfo always run.
        refreshUserInfo(context, false, false, true, false, true, false);
    }

    // 刷新所有用户数据
    public static void refreshAllUserData(Context context) {
        // Every flag is on: upgrade check, feather check, bag gifts, favourite stars, missions and
        // family.
        refreshUserInfo(context, true, true, true, true, true, true);
    }

    /**
     * 刷新家族信息
     * @param context
     */
    public static void refreshFamilyInfo(Context context) {
        // Only refreshFamily is set, yet user info is still fetched first, and refreshFamily runs
        // after the new info has been cached.
        refreshUserInfo(context, false, false, false, false, false, true);
    }

    /**
     * 刷新用户信息
     * @param refreshCoins 是否检查升级
     * @param refreshFeather 是否刷新羽毛
     */
    public static void refreshUserInfo(final Context context, final boolean refreshCoins, final boolean refreshFeather,
									   final boolean refreshBagGifts, final boolean refreshFavStars, final boolean refreshMissions, final boolean refreshFamily) {
        // Nothing happens without a cached token, not even a LoginListener callback. On success
        // the old user info is read before the new one is cached under "UserInfo", so the upgrade
        // check can compare coin spend totals before and after; with no earlier info the check is
        // skipped. The flagged follow-up requests start after that cache write.
        if(CacheManager.getAppCache().contains("AccessToken")) {
            String accessToken = (String)CacheManager.getAppCache().get("AccessToken");
            UserApi.getUserInfo(accessToken).execute(new ResultCallback<UserInfoResult>() {
                @Override
                public void onSuccess(UserInfoResult result) {
                    UserInfoResult oldUserInfo = UserSession.getUserInfo();
                    CacheManager.getAppCache().put("UserInfo", result);
                    if(refreshCoins) {
                        if(oldUserInfo != null) {
                            UserSession.checkUpgrade(
                                    oldUserInfo.getData().getFinance().getCoinSpendTotal(),
                                    result.getData().getFinance().getCoinSpendTotal());
                        }
                    }
                    if(refreshFeather) {
                        FeatherManager.scheduleFeatherCheck();
                    }
                    if(refreshBagGifts) {
                        UserSession2.requestBagGifts();
                    }
                    if(refreshFavStars) {
                        requestFavStars(context);
                    }
                    if(refreshMissions) {
                        UserSession2.requestMissionList(context);
                    }
                    if(refreshFamily) {
                        refreshFamily();
                    }

                    // The tracking id becomes the user id here; authorizeCallback resets it to 0.
                    AppEnvironment.RequestParams.setTrackingId(result.getData().getId());
                    String userId = result.getData().getId() + "";
                    boolean found = false;
                	// Refreshes the server session at most once per user id per calendar day:
                	// prefs hold the last formatted date and a "_"-joined list of ids seen that
                	// day. Example: the stored date equals today and the list is "12_34"; user 56
                	// is not found, so the session is refreshed and the list becomes "12_34_56".
                	// On a new day the session is refreshed and the list restarts with just the
                	// current id.
                	String prefDate = PreferenceHolder.getPrefs().getString("latest_login_request_time", "");
                	// The date is formatted for the context's locale with FORMAT_SHOW_DATE and
                	// compared as text, so any change in that text also counts as a new day.
                	String loginDate = DateUtils.formatDateTime(context,
                			System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE).trim();
                    if (loginDate.equals(prefDate)) {
                        String cachedInfo = PreferenceHolder.getPrefs().getString("login_user_info", "");
                        String[] userIdArray = cachedInfo.split("_");
                        for (String ids : userIdArray) {
                            if (ids.equals(userId)) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            if (CacheManager.getAppCache().contains("AccessToken")) {
                                // A null listener is passed, so the refresh result is ignored; the
                                // id is recorded either way, and a failed refresh is not retried
                                // that day.
                                SessionApi.refreshSession((String) CacheManager.getAppCache().get("AccessToken")).execute((ResultListener) null);
                            }
                            String appendedUserId = cachedInfo + "_" + userId;
                            PreferenceHolder.getPrefs().edit().putString("login_user_info", appendedUserId).commit();
                        }
                    } else {
                        if (CacheManager.getAppCache().contains("AccessToken")) {
                            SessionApi.refreshSession((String) CacheManager.getAppCache().get("AccessToken")).execute((ResultListener) null);
                        }
                        PreferenceHolder.getPrefs().edit().putString("latest_login_request_time", loginDate).commit();
                        PreferenceHolder.getPrefs().edit().putString("login_user_info", userId).commit();
                    }

                    // LoginListener gets onLoginFinished on both success and failure; on success
                    // it comes after the follow-ups have started, and USER_INFO_UPDATE is posted
                    // only on success.
                    Activity activity = PermissionChecker.getInstance().getTopActivity();
                    if(activity instanceof LoginListener) {
                        LoginListener listener = (LoginListener)activity;
                        listener.onLoginFinished(result);
                    }

                    EventBus.getInstance().post(EventType.USER_INFO_UPDATE);
                }

                @Override
                public void onFailure(UserInfoResult result) {
                    // When handleErrorCode returns false: an unreachable server shows
                    // networkError, code 30423 shows userInfoError, and any other code shows
                    // nothing.
                    if(!AppHelper.handleErrorCode(context, result.getCode())) {
                        if(result.isUnableConnectServer()) {
                            ToastUtils.showToastRes(AppResources.Strings.networkError, 0);
                        } else if(result.getCode() == 30423) {
                            ToastUtils.showToastRes(AppResources.Strings.userInfoError, 0);
                        }
                    }

                    Activity activity = PermissionChecker.getInstance().getTopActivity();
                    if(activity instanceof LoginListener) {
                        LoginListener listener = (LoginListener)activity;
                        listener.onLoginFinished(result);
                    }
                }
            });
        }
    }

    public static void refreshFamily() {
        // Only for a logged-in user. With no family in UserSession's user info the "my_family"
        // entry is removed, so an earlier family isn't left in the cache.
        if(AccountUtils.isLoggedIn()) {
            Family family = UserSession.getUserInfo().getData().getFamily();
            if(family != null) {
                FamilyApi.getFamilyInfo(family.getFamilyId()).execute(new ResultCallback<FamilyInfoResult>() {
                    @Override
                    public void onSuccess(FamilyInfoResult result) {
                        // Leader tags are set on the response objects before caching, 1 on the big
                        // leader and 2 on each entry of the leaders list, so readers of
                        // "my_family" get members already marked. A null result or null data
                        // caches nothing and posts no event.
                        if(result != null && result.getData() != null) {
                            // 家族长
                            if (result.getData().getBigLeader() != null) {
                                result.getData().getBigLeader().setLeaderTag(1);
                            }
                            // 家族管家
                            if (result .getData().getLeaders() != null) {
                                for (int i = 0; i < result.getData().getLeaders().size(); i++) {
                                    FamilyMemberData memberData = result.getData().getLeaders().get(i);
                                    memberData.setLeaderTag(2);
                                }
                            }
                            CacheManager.getAppCache().put("my_family", result);
                            EventBus.getInstance().post(EventType.MY_FAMILY_DATA_CHANGED);
                        }
                    }

                    @Override
                    public void onFailure(FamilyInfoResult result) {

                    }
                });
            } else {
                CacheManager.getAppCache().remove("my_family");
            }
        }
    };

	/**
	 * 请求任务列表
	 */
    public static void requestMissionList(final Context context) {
    	// With no token REQUEST_MISSION_FAIL is posted at once and no request is sent.
    	if(UserSession.getAccessToken() == null) {
    		EventBus.getInstance().post(EventType.REQUEST_MISSION_FAIL);
    		return;
    	}
        
    	String accessToken = UserSession.getAccessToken();
        RequestBuilder<MissionListResult> builder = new RequestBuilder<MissionListResult>(MissionListResult.class, ApiConfig.getBaseUrl(), "mission/list");
        builder.add(accessToken).add("2").
        add("qd", AppEnvironment.RequestParams.getParams().get("f")).
        execute(new ResultCallback<MissionListResult>() {

            @Override
            public void onSuccess(MissionListResult result) {
                // The server's mission list is edited in place: the "sign_daily" entry is removed
                // first, then the rest is regrouped.
                Map<String, Integer> completedMap = result.getData().getCompletedMission();
                List<MissionListResult.Data.Mission> insertList = result.getData().getMissions();

                // 不显示签到信息
                for(int n = 0; n < insertList.size(); n++) {
                    // Only the first "sign_daily" is removed, and the break ends the index loop
                    // right after the removal, before the shifted next element would be skipped.
                    if(insertList.get(n).getId().equals("sign_daily")) {
                        insertList.remove(insertList.get(n));
                        break;
                    }
                }

                //按完成状态分组
                Map<String, Integer> currentCompletedMap = new HashMap<String, Integer>();
                // Each group list is sized to the full mission count so none has to grow.
                List<MissionListResult.Data.Mission> availableList = new ArrayList<MissionListResult.Data.Mission>(insertList.size());
                List<MissionListResult.Data.Mission> availableLastList = new ArrayList<MissionListResult.Data.Mission>(insertList.size());
                List<MissionListResult.Data.Mission> availableNextList =  new ArrayList<MissionListResult.Data.Mission>(insertList.size());
                // A mission whose id is a key of the completed map goes to availableList when the
                // value is 0 and to availableLastList otherwise; a mission with no key goes to
                // availableNextList. Example: missions A, B, C with completed {A:0, B:1} end up
                // ordered A, C, B, with available, uncompleted and finished counts of 1 each.
                for(MissionListResult.Data.Mission mission: insertList){
                    boolean found = false;
                    for (String completedKey : completedMap.keySet()) {
                        if(completedKey.equals(mission.getId())){
                            found = true;
                            if(completedMap.get(completedKey) == 0){    //可领取
                                availableList.add(mission);
                            }else{  //领取已经成功
                                availableLastList.add(mission);
                            }
                            // Only keys of missions still in the list are copied, so keys such as
                            // "sign_daily" or those of unlisted missions drop out of the completed
                            // map.
                            currentCompletedMap.put(completedKey, completedMap.get(completedKey));
                            break;
                        }
                    }
                    if(!found){
                        availableNextList.add(mission);
                    }
                }

                //重新排列，可领取、未完成的显示在前面，已领取的显示在后面
                insertList.clear();
                insertList.addAll(availableList);
                insertList.addAll(availableNextList);
                insertList.addAll(availableLastList);

                // Swapping in the filtered map means ensureMissionLoaded only finds listed
                // missions; the three counts match the group sizes.
                result.getData().setCompletedMission(currentCompletedMap);
                result.getData().setUncompletedCount(availableNextList.size());
                result.getData().setAvailableCount(availableList.size());
                result.getData().setFinishCount(availableLastList.size());
                CacheManager.getAppCache().put("MissionList", result);

                // The cache is written before the top activity and MISSION_CHANGE listeners are
                // told, so both read the regrouped list.
                Activity activity = PermissionChecker.getInstance().getTopActivity();
                if(activity instanceof MissionListListener) {
                    MissionListListener listener = (MissionListListener)activity;
                    listener.onMissionListChanged();
                }

                EventBus.getInstance().post(EventType.MISSION_CHANGE);
            }

            @Override
            public void onFailure(MissionListResult result) {
            	MissionListResult resp = result;
            	// Failure posts REQUEST_MISSION_FAIL first, then lets AppHelper handle the error
            	// code; the cached list stays.
            	EventBus.getInstance().post(EventType.REQUEST_MISSION_FAIL);
            	AppHelper.handleErrorCode(context, resp.getCode());
            }
        });
    }

    
    public static void awardMission(String missionId, String authCode, final Context context) {
    	// Without a cached token nothing is sent and the loading dialog is not dismissed here;
    	// both callbacks below dismiss it.
    	if(CacheManager.getAppCache().contains("AccessToken")) {
    		String accessToken = (String)CacheManager.getAppCache().get("AccessToken");
    		RequestBuilder<BaseResult> builder = new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "mission/award");
    	        builder.add(accessToken).add("mission_id", missionId).add("auth_code", authCode).
                add("qd", AppEnvironment.RequestParams.getParams().get("f")).
                execute(new ResultCallback<BaseResult>() {

	            @Override
	            public void onSuccess(BaseResult result) {
                    // A successful award refreshes user info with only the mission flag, which
                    // refetches the mission list so the claimed mission moves to the finished
                    // group.
                    refreshUserInfo(context, false, false, false, false, true, false);
					ToastUtils.dismissLoadingDialog();
					
					Activity activity = PermissionChecker.getInstance().getTopActivity();
					if(activity instanceof DrawBonusListener) {
						DrawBonusListener listener = (DrawBonusListener)activity;
						listener.onDrawBonusSuccess();
					}
	            }
	
	            @Override
	            public void onFailure(BaseResult result) {
					ToastUtils.dismissLoadingDialog();
					
	            	// On a failure that handleErrorCode doesn't take, an unreachable server shows
	            	// the network toast, and any other code goes to a DrawBonusListener top
	            	// activity as onDrawBonusError.
	            	if(!AppHelper.handleErrorCode(context, result.getCode())) {
		            	if(result.isUnableConnectServer()) {
		            		ToastUtils.showToastRes(AppResources.Strings.networkError, 0);
		            	} else {
		            		Activity activity = PermissionChecker.getInstance().getTopActivity();
		            		if(activity instanceof DrawBonusListener) {
		            			DrawBonusListener listener = (DrawBonusListener)activity;
		            			listener.onDrawBonusError(result.getCode());
		            		}
		            	}
	            	}
	            }
	        });
	    }
    }

    /**
     * 增加关注
     */
    public static void addFollow(final long starId, final String userNickName, final String starPhoto, final String roomPhoto, final boolean isLiving, final Context context) {
        String accessToken = (String)CacheManager.getAppCache().get("AccessToken");
        // Without a token nothing is sent and no callback, toast or event follows.
        if(CacheManager.getAppCache().contains("AccessToken")) {
            RequestBuilder<BaseResult> builder = new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "user/add_following");
            builder.add(accessToken).add(starId).
            add("qd", AppEnvironment.RequestParams.getParams().get("f")).
            execute(new ResultCallback<BaseResult>() {

                @Override
                public void onSuccess(BaseResult result) {
                	// Marking the time makes requestFavStars skip its server fetch for the next 30
                	// seconds, so the local edit below is what listeners see.
                	UserSession2.lastFavRequestTime = System.currentTimeMillis();
                	FavStarListResult favStarResult = (FavStarListResult) CacheManager.getAppCache().get("FavStarList");
                	// With no cached list an empty result is created, so the first follow still
                	// creates "FavStarList".
                	if(favStarResult == null) {
                		favStarResult = new FavStarListResult();
                		favStarResult.setData(new FavStarListResult.Data());
                	}
                	// The entry is built only from the caller's values: starId serves as user id,
                	// room id and setXyStarId, while live state and photos come from the
                	// arguments.
                	FavStarListResult.User user = new FavStarListResult.User();
                	FavStarListResult.Room room = new FavStarListResult.Room();
                	user.setId(starId);
                	user.setNickName(userNickName);
                	user.setPicUrl(starPhoto);
                	room.setIsLive(isLiving);
                	room.setXyStarId(starId);
                	room.setId(starId);
                	room.setPicUrl(roomPhoto);
                	FavStarListResult.StarInfo starInfo = new FavStarListResult.StarInfo();
                	starInfo.setUser(user);
                	starInfo.setRoom(room);
                	// Appended unsorted, so the new star stays at the end until a later fetch runs
                	// FavStarSortTask.
                	favStarResult.getData().getStarInfoList().add(starInfo);
                	CacheManager.getAppCache().put("FavStarList", favStarResult);
                	AppHelper.cacheFavStarIds(favStarResult);
                	// The same three steps as FavStarSortTask.onPostExecute: cache write, cached
                	// ids, notifier check.
                	FavStarNotifier.getInstance(context).checkFavStars(context, favStarResult);

                    EventBus.getInstance().post(EventType.ADD_FOLLOWING_SUCCESS);

                    Activity activity = PermissionChecker.getInstance().getTopActivity();
                    if(activity instanceof FavStarsListener) {
                        FavStarsListener listener = (FavStarsListener)activity;
                        // Listener arguments: a success flag, then true for a follow (cancelFollow
                        // passes false), then the star id.
                        listener.onFavStarsChanged(true, true, starId);
                    }

                    ToastUtils.showToastRes(AppResources.Strings.addFollowSuccess, 0);
                    
                    // 关注星星
                    ensureMissionLoaded("add_following", context);
                }

                @Override
                public void onFailure(BaseResult result) {
                    // Failure posts ADD_FOLLOWING_FAIL, tells the listener with success false and
                    // always shows addFollowFailed; the network toast follows only when
                    // handleErrorCode returns false and the server was unreachable.
                    EventBus.getInstance().post(EventType.ADD_FOLLOWING_FAIL);
                    
                    Activity activity = PermissionChecker.getInstance().getTopActivity();
                    if(activity instanceof FavStarsListener) {
                        FavStarsListener listener = (FavStarsListener)activity;
                        listener.onFavStarsChanged(false, true, starId);
                    }
                    
                    ToastUtils.showToastRes(AppResources.Strings.addFollowFailed, 0);

                    if(!AppHelper.handleErrorCode(context, result.getCode())) {
                        if(result.isUnableConnectServer()) {
                            ToastUtils.showToastRes(AppResources.Strings.networkError, 0);
                        }
                    }
                }
            });
        }
    }

    /**
     * 取消关注
     */
    public static void cancelFollow(final long starId, final Context context) {
        String accessToken = UserSession.getAccessToken();
        // Returns without a token; no event or toast is produced.
        if(accessToken == null) {
            return;
        }
        accessToken = UserSession.getAccessToken();
        RequestBuilder<BaseResult> builder = new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "user/del_following");
        builder.add(accessToken).add(starId).
        add("qd", AppEnvironment.RequestParams.getParams().get("f")).
        execute(new ResultCallback<BaseResult>() {


            @Override
            public void onSuccess(BaseResult result) {
            	// Same timestamp as in addFollow, so requestFavStars keeps the locally patched
            	// list for 30 seconds.
            	UserSession2.lastFavRequestTime = System.currentTimeMillis();
            	// Only an existing cached list is patched, and only the first entry whose user id
            	// equals starId is removed.
            	if(CacheManager.getAppCache().contains("FavStarList")) {
            		FavStarListResult favStarResult = (FavStarListResult) CacheManager.getAppCache().get("FavStarList");
            		List<FavStarListResult.StarInfo> starInfos = favStarResult.getData().getStarInfoList();
            		for(FavStarListResult.StarInfo info : starInfos) {
            			if(info.getUser().getId() == starId) {
            				favStarResult.getData().getStarInfoList().remove(info);
            				// Breaking right after remove ends the for-each loop before its
            				// iterator is used again, which could otherwise throw
            				// ConcurrentModificationException.
            				break;
            			}
            		}
            		// The same object is put back and the cached ids are refreshed so they match
            		// the list; the notifier check is not run here.
            		CacheManager.getAppCache().put("FavStarList", favStarResult);
            		AppHelper.cacheFavStarIds(favStarResult);
            	}
            	
                // Success posts CANCEL_FOCUS_STAR_SUCCESS before the listener and toast, and
                // DEL_FAVORITE_STAR last.
                EventBus.getInstance().post(EventType.CANCEL_FOCUS_STAR_SUCCESS);
                
                Activity activity = PermissionChecker.getInstance().getTopActivity();
                if(activity instanceof FavStarsListener) {
                    FavStarsListener listener = (FavStarsListener)activity;
                    listener.onFavStarsChanged(true, false, starId);
                }
                
                ToastUtils.showToastRes(AppResources.Strings.cancelFollowSuccess, 0);

                EventBus.getInstance().post(EventType.DEL_FAVORITE_STAR);
            }

            @Override
            public void onFailure(BaseResult result) {
                EventBus.getInstance().post(EventType.CANCEL_FOCUS_STAR_FAIL);
                
                Activity activity = PermissionChecker.getInstance().getTopActivity();
                if(activity instanceof FavStarsListener) {
                    FavStarsListener listener = (FavStarsListener)activity;
                    listener.onFavStarsChanged(false, false, starId);
                }

                ToastUtils.showToastRes(AppResources.Strings.cancelFollowFailed, 0);
                if(!AppHelper.handleErrorCode(context, result.getCode())) {
                    if(result.isUnableConnectServer()) {
                        ToastUtils.showToastRes(AppResources.Strings.networkError, 0);
                    }
                }
            }
        });
    }

    
    /**
     * 发送财富
     */
    public static void sendFortune(final Context context, final long starId, final int fortuneValue) {
    	String accessToken = UserSession.getAccessToken();
    	// Returns with no request or feedback when there is no token.
    	if(accessToken == null) {
    		return;
    	}
    	
    	RequestBuilder<BaseResult> builder = new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "fortune/send_fortune");
        builder.add(accessToken).add(starId).add("via", "android").add("count" , fortuneValue).
        add("qd", AppEnvironment.RequestParams.getParams().get("f")).
        execute(new ResultCallback<BaseResult>() {


            @Override
            public void onSuccess(BaseResult result) {
                // On success: a mission check for "send_gift", a star info reload, a user info
                // refresh with upgrade check, bag gifts and missions, then SyncHelper.reloadAll.
                ensureMissionLoaded("send_gift", context);
                LiveRoomHelper.loadStarInfo();
                refreshUserInfo(context, true, false, true, false, true, false);
                SyncHelper.reloadAll();
            }

            @Override
            public void onFailure(BaseResult result) {
                // When handleErrorCode returns false: an unreachable server shows networkError,
                // code 30422 shows sendGiftRejected, others show sendGiftFailed, and reloadAll
                // runs only in this branch.
                if(!AppHelper.handleErrorCode(context, result.getCode())) {
                    if(result.isUnableConnectServer()) {
                        ToastUtils.showToastRes(AppResources.Strings.networkError, 0);
                    } else if(30422 == result.getCode()) {
						ToastUtils.showToastRes(AppResources.Strings.sendGiftRejected, 0);
					} else {
	                    ToastUtils.showToastRes(AppResources.Strings.sendGiftFailed, 0);
                    }
                    SyncHelper.reloadAll();
                }

                // User info is refetched after every failure, handled or not, so the shown balance
                // follows the server.
                refreshUserInfo(context, true, false, true, false, true, false);
            }
        });
    }

    /**
     * 送礼
     */
    public static void sendGift(final long starId, final long giftId, final long userId, final int count, final Context context) {
        String accessToken = (String)CacheManager.getAppCache().get("AccessToken");
        RequestBuilder<BaseResult> builder;
        // Outside debug mode the request also sends the marquee choice of the gift panel and
        // via=android. Everything else is the same.
        if(!ApiConfig.isDebugMode()) {
            builder = new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "room/send_gift");
            builder.add(accessToken).add(starId).add(giftId).add("count", count).add("user_id", userId).add("marquee", ApiConfig.isSendGiftMarquee() ? "yes" : "no").add("via", "android").
                    add("qd", AppEnvironment.RequestParams.getParams().get("f"));
        } else {
            builder = new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "room/send_gift");
            builder.add(accessToken).add(starId).add(giftId).add("count", count).add("user_id", userId).
                    add("qd", AppEnvironment.RequestParams.getParams().get("f"));
        }

        // The callbacks do the same as sendFortune's: on success, mission check, star reload,
        // refresh and reloadAll; on failure, toasts by code and a refresh.
        builder.execute(new ResultCallback<BaseResult>() {

            @Override
            public void onSuccess(BaseResult result) {
                ensureMissionLoaded("send_gift", context);
                LiveRoomHelper.loadStarInfo();
                refreshUserInfo(context, true, false, true, false, true, false);
                SyncHelper.reloadAll();
            }

            @Override
            public void onFailure(BaseResult result) {
                if(!AppHelper.handleErrorCode(context, result.getCode())) {
                    if(result.isUnableConnectServer()) {
                        ToastUtils.showToastRes(AppResources.Strings.networkError, 0);
                    } else {
						if(30422 == result.getCode()) {
							ToastUtils.showToastRes(AppResources.Strings.sendGiftRejected, 0);
						} else {
	                        ToastUtils.showToastRes(AppResources.Strings.sendGiftFailed, 0);
                        }

                    }
                    SyncHelper.reloadAll();
                }

                refreshUserInfo(context, true, false, true, false, true, false);
            }
        });
    }

	/**
	 * 送背包礼物
	 */
    public static void sendBagGift(final BagGift bagGift, final long starId, final long giftId, final long userId, final int count, final Context context) {
        String accessToken = (String)CacheManager.getAppCache().get("AccessToken");
        // Sends star, gift, user and count to room/bag_gift. Unlike sendGift, success doesn't
        // refresh user info; it only runs the mission check, the star info reload and reloadAll.
        RequestBuilder<BaseResult> builder = new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "room/bag_gift");
        builder.add(accessToken).add(starId).add(giftId).add("via", "android").add("user_id", userId).add("count", count).
        add("qd", AppEnvironment.RequestParams.getParams().get("f")).
        execute(new ResultCallback<BaseResult>() {

            @Override
            public void onSuccess(BaseResult result) {
                ensureMissionLoaded("send_gift", context);
                LiveRoomHelper.loadStarInfo();
                SyncHelper.reloadAll();
            }

            @Override
            public void onFailure(BaseResult result) {
                if(!AppHelper.handleErrorCode(context, result.getCode())) {
                    // When handleErrorCode returns false and a bag list is cached, the local
                    // figures are corrected: count is added back to the gift's entry, for example
                    // 3 left and 2 sent gives 5, and the coin spend total drops by count times the
                    // coin price, so 2 gifts at 10 coins lower it by 20.
                    if (CacheManager.getAppCache().contains("BagGiftList")) {
                        // 修改本地缓存
                        BagGiftResult bagGiftResult = (BagGiftResult)CacheManager.getAppCache().get("BagGiftList");
                        Map<Object, Object> bagMap = bagGiftResult.getData().getBagMap();
                        if (bagMap != null && bagMap.get(giftId + "") != null)  {
                            // The entry is keyed by the gift id as a string; its value is read
                            // through toString so any numeric form parses, and it is written back
                            // as a Long.
                            long oldNum = Long.parseLong(bagMap.get(giftId + "").toString());
                            long newNum = oldNum + count;
                            bagMap.put(giftId + "", newNum);
                        }
                        // 节操
                        long totalTaocao = count * bagGift.getCoinPrice();
                        Finance finance = UserSession.getUserInfo().getData().getFinance();
                        finance.setCoinSpendTotal(finance.getCoinSpendTotal() - totalTaocao, true);
                    }
                    if(result.isUnableConnectServer()) {
                        ToastUtils.showToastRes(AppResources.Strings.networkError, 0);
                    } else {
						if(30422 == result.getCode()) {
							ToastUtils.showToastRes(AppResources.Strings.sendGiftRejected, 0);
						} else {
							ToastUtils.showToastRes(AppResources.Strings.sendGiftFailed, 0);
						}
						// The gift list dialog is told to refresh only for failures other than an
						// unreachable server.
						EventBus.getInstance().post(EventType.ISSUE_GIFT_LIST_DIALOG_NOTIFY);
                    }
                    SyncHelper.reloadAll();
                }
            }
        });
    }

    /**
     * 请求背包礼物
     */
    public static void requestBagGifts() {
        // Without a cached token nothing is sent; a failure keeps the old entry.
        if(CacheManager.getAppCache().contains("AccessToken")) {
            String accessToken = (String)CacheManager.getAppCache().get("AccessToken");
            RequestBuilder<BagGiftResult> builder = new RequestBuilder<BagGiftResult>(BagGiftResult.class, ApiConfig.getBaseUrl(), "user/bag_info");
            builder.add(accessToken).add("via", "android").
                    add("qd", AppEnvironment.RequestParams.getParams().get("f"));
            builder.execute(new ResultCallback<BagGiftResult>() {
                @Override
                public void onSuccess(BagGiftResult result) {
                    // The third argument is 1 * 60 * 60 * 1000L, which is 3,600,000 ms or one
                    // hour.
                    CacheManager.getAppCache().put("BagGiftList", result, 1 * 60 * 60 * 1000L);
                }

                @Override
                public void onFailure(BagGiftResult result) {

                }
            });
        }
    }


    // 上传用户资料
    public static void uploadUserInfo(UserInfoResult result, final int requestType) {
        // Connectivity is checked first, and without a network only the toast is shown; then a
        // cached token and AccountUtils.isLoggedIn are both required, or the method returns
        // silently.
        if(!AppEnvironment.NetworkState.isNetworkConnected()) {
            ToastUtils.showToastRes(AppResources.Strings.networkError, 0);
            return;
        }
        if(CacheManager.getAppCache().contains("AccessToken") && AccountUtils.isLoggedIn()) {
            String accessToken = (String)CacheManager.getAppCache().get("AccessToken");
            PostRequestBuilder<BaseResult> postBuilder = new PostRequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "user/edit");
            // Every profile field of the passed result goes out in one edit request; requestType
            // is echoed in both the success and failure events so listeners can tell which edit
            // finished.
            postBuilder.add("access_token", accessToken).add("nick_name", result.getData().getNickName()).
            add("sex", result.getData().getSex()).add("pic", result.getData().getPicUrl()).
            add("constellation", result.getData().getConstellation()).
            add("stature", result.getData().getStature()).
            add("location", result.getData().getLocation()).
            add("Province", result.getData().getProvince()).
            add("city", result.getData().getCity()).
            add("county", result.getData().getCounty()).
            add("real_name", result.getData().getRealName()).
            add("telephone", result.getData().getTelephone()).
            add("bank_account", result.getData().getBankAccount()).
            add("bank_name", result.getData().getBankName()).
            add("bank_no", result.getData().getBankNo()).
            add("qd", AppEnvironment.RequestParams.getParams().get("f"));
            postBuilder.execute(new ResultCallback<BaseResult>() {
                @Override
                public void onSuccess(BaseResult result) {
					EventBus.getInstance().post(EventType.UPLOAD_USER_INFO_SUCCESS, requestType);
                }

                @Override
                public void onFailure(BaseResult result) {
                    EventBus.getInstance().post(EventType.UPLOAD_USER_INFO_FAIL, requestType);
                }
            });
        }
    }


    /**
     * 请求昨日奇迹礼物信息
     */
    public static void requestWonderGift() {
        WonderGiftApi.yesterdaySpecialGift().execute(new ResultCallback<WonderGiftResult>() {
            @Override
            public void onSuccess(WonderGiftResult result) {
                // Returns without caching when the result, its data or its star is null, which
                // leaves the previous entry in place.
                if(result == null || result.getData() == null || result.getData().getStar() == null) {
                    return;
                }
                int visiterCount = result.getData().getStar().getVisiterCount();
                // The visitor count is converted to a display count before caching, as the rooms
                // are in requestFavStars.
                result.getData().getStar().setVisiterCount(CountUtils.toDisplayCount(visiterCount));
                CacheManager.getAppCache().put("yesterday_wonder_gift_object", result);
            }

            @Override
            public void onFailure(WonderGiftResult result) {
                // Failure removes the cached entry, so no earlier result stays available.
                CacheManager.getAppCache().remove("yesterday_wonder_gift_object");
            }
        });
    }
}
