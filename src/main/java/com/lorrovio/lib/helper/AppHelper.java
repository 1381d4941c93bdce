/*
 * Static helpers shared across screens: they build room-list requests, resolve screen classes by
 * the running package, react to server error codes, and open the login, recharge and star-room
 * screens. They also keep fan and recently-viewed data in the app cache in step with server
 * results. The star-room openers share one static click timestamp. The cache helpers read and
 * write through CacheManager.getAppCache(), so CacheManager.init() must have run before they are
 * used. Screen lookups go through findAppClass, and the callers do nothing when it yields null.
 */
package com.lorrovio.lib.helper;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.BaseApplication;
import com.lorrovio.lib.api.RoomApi;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.CacheStore.Protocol.RoomListType;
import com.lorrovio.lib.model.FavStarListResult;
import com.lorrovio.lib.model.RecentlyViewStarListResult;
import com.lorrovio.lib.model.RoomListResult;
import com.lorrovio.lib.model.StarRoomInfo;
import com.lorrovio.lib.widget.dialog.ConfirmDialog;
import com.lorrovio.sdk.request.Request;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.util.StringUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AppHelper {

	/**
	 * Maps a list type to its request. The star tiers differ only in their sbean/ebean bounds,
	 * which are adjacent: 0–106000, 106000–561000, 561000–1616000 and 1616000–Integer.MAX_VALUE.
	 */
	public static Request<RoomListResult> roomListRequest(RoomListType type, int pageNo, int pageSize) {
		switch (type) {
		case RECOMMEND:
			return new RequestBuilder<RoomListResult>(RoomListResult.class, ApiConfig.getBaseUrl(), "public/room_list")
					.add("page", pageNo)
					.add("size", pageSize);
		case ALL:
			return new RequestBuilder<RoomListResult>(RoomListResult.class, ApiConfig.getBaseUrl(), "public/room_list")
					.add("sort", 0)
					.add("page", pageNo == 0 ? 0 : pageNo)
					.add("size", pageSize == 0 ? 0 : pageSize)
					.add("sbean", 0)
					.add("ebean", 0);
		case NEW:
			// Passes only pageSize, so pageNo has no effect for this type.
			return RoomApi.getNewRooms(pageSize);
		case LATEST:
			return new RequestBuilder<RoomListResult>(RoomListResult.class, ApiConfig.getBaseUrl(), "public/room_live_latest")
					.add("page", pageNo)
					.add("size", pageSize);
		// Same endpoint with sort 3 and no bean bounds.
		case ALL_RANK_STAR:
			return new RequestBuilder<RoomListResult>(RoomListResult.class, ApiConfig.getBaseUrl(), "public/room_list")
					.add("page", pageNo)
					.add("size", pageSize)
					.add("sort", 3);
		case SUPER_STAR:
			return new RequestBuilder<RoomListResult>(RoomListResult.class, ApiConfig.getBaseUrl(), "public/room_list")
					.add("page", pageNo)
					.add("size", pageSize)
					.add("sbean", 1616000)
					.add("ebean", Integer.MAX_VALUE);
		case GIANT_STAR:
			return new RequestBuilder<RoomListResult>(RoomListResult.class, ApiConfig.getBaseUrl(), "public/room_list")
					.add("page", pageNo)
					.add("size", pageSize)
					.add("sbean", 561000)
					.add("ebean", 1616000);
		case BRIGHT_STAR:
			return new RequestBuilder<RoomListResult>(RoomListResult.class, ApiConfig.getBaseUrl(), "public/room_list")
					.add("page", pageNo)
					.add("size", pageSize)
					.add("sbean", 106000)
					.add("ebean", 561000);
		case RED_STAR:
			return new RequestBuilder<RoomListResult>(RoomListResult.class, ApiConfig.getBaseUrl(), "public/room_list")
					.add("page", pageNo)
					.add("size", pageSize)
					.add("sbean", 0)
					.add("ebean", 106000);
		// Any type without its own case gets exactly the parameters of ALL.
		default:
			return new RequestBuilder<RoomListResult>(RoomListResult.class, ApiConfig.getBaseUrl(), "public/room_list")
					.add("sort", 0)
					.add("page", pageNo == 0 ? 0 : pageNo)
					.add("size", pageSize == 0 ? 0 : pageSize)
					.add("sbean", 0)
					.add("ebean", 0);
		}
	}
	
	/**
	 * The package ending in _hd gets hdFullClassName, and the other listed package gets
	 * normalFullClassName. Returns null when the package matches neither or the class cannot be
	 * loaded, and the stack trace is printed rather than thrown.
	 */
	public static Class findAppClass(String normalFullClassName, String hdFullClassName) {
		String packageName = BaseApplication.getInstance().getPackageName();
		Class cls = null;
		try {
			if (packageName.equals("com.quaberia.xiuchang_hd")) {
				cls = Class.forName(hdFullClassName);
			} else if (packageName.equals("com.quaberia.xiuchang")) {
				cls = Class.forName(normalFullClassName);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return cls;
	}
	
	/**
	 * Copies in list order; a null list throws NullPointerException at list.size().
	 */
	public static String[] toStringArray(List<String> list) {
		String[] array = new String[list.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = list.get(i);
		}
		return array;
	}
	
	/**
	 * Returns true only for the three codes handled here, so the caller can skip its own handling;
	 * any other code changes nothing and returns false.
	 */
	public static boolean handleErrorCode(Context context, int errorCode) {
		boolean flag = true;
		if (errorCode == 30418) {
			ToastUtils.showToastRes(AppResources.string.login_from_other_device, Toast.LENGTH_LONG);
			AccountUtils.logout();
		} else if (errorCode == 30421) {
			// The message takes 5L as its format argument, and this branch logs out through
			// BaseApplication rather than AccountUtils.
			ToastUtils.showToastText(context.getString(AppResources.string.other_enter_room_text,
					5L), Toast.LENGTH_LONG);
			BaseApplication.logout();
		} else if (errorCode == 30405) {
			// This branch drops the stored token and the cached AccessToken and UserInfo but calls
			// no logout method; commit() writes the preference synchronously.
			PreferenceHolder.getPrefs().edit().remove("encrypted_access_token").commit();
			CacheManager.getAppCache().remove("AccessToken");
			CacheManager.getAppCache().remove("UserInfo");
			ToastUtils.showToastRes(AppResources.string.app_err_need_login, Toast.LENGTH_LONG);
		} else {
			flag = false;
		}
		return flag;
	}
	
	/**
	 * Does nothing when findAppClass returns null, for example under an unlisted package name.
	 */
	public static void openLogin(Context context) {
		Class cls = findAppClass("com.quaberia.xiuchang.activity.LoginActivity", "com.quaberia.xiuchang_hd.ui.LoginActivity");
		if (cls != null) {
			context.startActivity(new Intent(context, cls));
		}
	}
	
	/**
	 * 显示登录Dialog
	 */
	public static void showLoginDialog(final Context context) {
		// Only the confirm button gets a listener here; it goes through openLogin, so it shares
		// that method's null-class behavior.
		ConfirmDialog dialog = new ConfirmDialog(context);
		dialog.setConfirmText(AppResources.string.login);
		dialog.setCancelText(AppResources.string.cancel);
		dialog.setDetailText(AppResources.string.need_login_text);
		dialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppHelper.openLogin(context);
			}
		});
		dialog.show();
	}
	
	/**
	 * 显示消息Dialog，确认后跳转到登录界面
	 */
	public static void showMessageDialog(final Context context, String confirm, String cancel, String detail) {
		// Same dialog as showLoginDialog, but with caller-supplied texts instead of resource ids.
		ConfirmDialog dialog = new ConfirmDialog(context);
		dialog.setConfirmText(confirm);
		dialog.setCancelText(cancel);
		dialog.setDetailText(detail);
		dialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppHelper.openLogin(context);
			}
		});
		dialog.show();
	}
	
	/**
	 * 跳转到充值界面
	 */
	public static void openRecharge(Context context) {
		// Like openLogin, does nothing when no class can be resolved.
		Class cls = findAppClass("com.quaberia.xiuchang.pay.PayActivity", "com.quaberia.xiuchang.pay_hd.ui.RechargeActivity");
		if (cls != null) {
			context.startActivity(new Intent(context, cls));
		}
	}
	
	/**
	 * 关注星星ID
	 */
	@SuppressWarnings("unchecked")
	public static Set<Long> getFavStarIds() {
		// Never returns null. When nothing is cached, a new empty set is returned without being
		// put into the cache, so adding to it leaves the cache unchanged.
		Set<Long> set = (Set<Long>) CacheManager.getAppCache().get("fav_star_id_list");
		if (set == null) {
			set = new HashSet<Long>();
		}
		return set;
	}
	
	/**
	 * 关注星星ID
	 */
	public static void cacheFavStarIds(FavStarListResult starInfo) {
		// The cache is replaced only when the server list is non-empty, so an empty or missing
		// list keeps the previous ids. starInfo must not be null, and each entry needs a user.
		FavStarListResult.Data data = starInfo.getData();
		if (data != null) {
			List<FavStarListResult.StarInfo> starInfoList = data.getStarInfoList();
			if (starInfoList != null && starInfoList.size() > 0) {
				Set<Long> set = new HashSet<Long>();
				for (FavStarListResult.StarInfo info : starInfoList) {
					set.add(info.getUser().getId());
				}
				CacheManager.getAppCache().put("fav_star_id_list", set);
			}
		}
	}
	
	public static void openStarRoomFromIntent(Context context, Intent intent, Class cls) {
		// Missing extras fall back to false, 0 or null.
		final StarRoomInfo info = new StarRoomInfo(
				intent.getBooleanExtra("is_live", false),
				intent.getLongExtra("room_id", 0),
				intent.getLongExtra("star_id", 0),
				intent.getStringExtra("star_pic"),
				intent.getStringExtra("room_cover"),
				intent.getStringExtra("star_nick_name"),
				intent.getIntExtra("star_constellation", 0),
				intent.getIntExtra("star_sex", 0),
				intent.getStringExtra("star_location"),
				intent.getIntExtra("visitor_count_key", 0),
				intent.getIntExtra("star_level", 0),
				intent.getIntExtra("star_followers", 0)
		);
		// Calls openLiveRoom directly, so this path skips the click-interval check in
		// openStarRoom.
		openLiveRoom(context, info, cls);
	}
	
	/**
	 * Time of the last live-room tap in openStarRoom; it is static, so all callers share it.
	 */
	private static long lastClickTime;
	
	private static void openLiveRoom(Context context, StarRoomInfo info, Class cls) {
		Intent intent = new Intent(context, cls);
		// CLEAR_TOP reuses an existing instance of cls in the task and clears the activities above
		// it instead of stacking another copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Only the basic fields are filled on this path; constellation, sex and location are not
		// passed.
		new StarDetailIntentBuilder(intent).fillStarBasics(info.getIsLive(), info.getRoomId(),
				info.getStarId(), info.getNickName(), info.getStarLevel(), info.getPicUrl(),
				info.getCoverUrl(), info.getVisiterCount(), info.getmFollowers());
		context.startActivity(intent);
	}
	
	/**
	 * 打开给定主播的房间：直播中进入直播间（500ms内的重复点击被忽略），否则进入详情页
	 */
	public static void openStarRoom(Context context, StarRoomInfo info, Class<?> liveActivityClass, Class<?> detailActivityClass) {
		if (info.getIsLive()) {
			// lastClickTime is updated even when a tap is ignored. Taps at 0, 300 and 700 ms
			// therefore open the room once: 300 is within 500 of 0, and 700 is within 500 of 300.
			if ((System.currentTimeMillis() - lastClickTime) > 500) {
				openLiveRoom(context, info, liveActivityClass);
			}
			lastClickTime = System.currentTimeMillis();
		} else {
			Intent intent = new Intent(context, detailActivityClass);
			// The detail screen gets constellation, sex and location but not the follower count.
			new StarDetailIntentBuilder(intent).fillStarDetails(info.getIsLive(),
					info.getRoomId(), info.getStarId(), info.getNickName(), info.getStarLevel(), info.getPicUrl(),
					info.getCoverUrl(), info.getVisiterCount(), info.getConstellation(), info.getSex(),
					info.getLocation());
			context.startActivity(intent);
		}
	}
	
	/**
	 * 同步最近观看的在线状态
	 */
	public static void syncRecentlyViewed(RoomListResult starInfo) {
		// Does nothing if no recently-viewed list is cached or no result is given.
		if (!CacheManager.getAppCache().contains("RecentlyViewStarList") || starInfo == null) {
			return;
		}
		List<RoomListResult.Data> onlineStarList = starInfo.getDataList();
		// For each online room, every cached user with the same star id takes that room's live
		// flag and visitor count; unmatched users keep their old values.
		for (RoomListResult.Data info : onlineStarList) {
			RecentlyViewStarListResult recentlyViewStarInfo =
					(RecentlyViewStarListResult) CacheManager.getAppCache().get("RecentlyViewStarList");
			List<RecentlyViewStarListResult.User> list = recentlyViewStarInfo.getUsers();
			for (RecentlyViewStarListResult.User user : list) {
				if (user.getStarId() == info.getId()) {
					user.setIsLive(info.getIsLive());
					user.setVisitorCount(info.getVisitorCount());
				}
			}
		}
	}
	
	public static String stripHtml(String text) {
		// Null or empty text comes back as is; otherwise the markup is parsed and only its plain
		// text is kept.
		if (!StringUtils.isEmpty(text)) {
			return Html.fromHtml(text).toString();
		}
		return text;
	}
	
	public static void setImageResourceSafe(ImageView iv, int resId) {
		try {
			// Any Throwable, OutOfMemoryError included, is printed and swallowed, and the view
			// keeps its previous image.
			iv.setImageResource(resId);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
	}
	
	public static String formatDuration(long duration) {
		// Converts milliseconds to m:ss without capping minutes. For example, 125500 becomes 125
		// s, shown as 2:05, and 3725000 becomes 62:05.
		duration = duration / 1000;
		long min = duration / 60;
		long sec = duration % 60;
		
		StringBuilder sb = new StringBuilder();
		sb.append(min).append(":");
		if (sec < 10) {
			sb.append(0);
		}
		sb.append(sec);
		return sb.toString();
	}
	
	public static boolean isHeaderOrFooter(ListView listView, int position) {
		int headers = listView.getHeaderViewsCount();
		int footers = listView.getFooterViewsCount();
		// When a ListView has headers or footers, its adapter wraps them, so the count includes
		// both. With 2 headers, 1 footer and a count of 10, positions 0, 1 and 9 return true.
		if (position < headers || position >= (listView.getAdapter().getCount() - footers)) {
			return true;
		}
		return false;
	}
	
}
