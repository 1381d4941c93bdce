/*
 * Shows a room's special-gift event on two swipeable pages, today and yesterday, with a ViewPager
 * kept in step with a tab group. The room id, star nick name and star level come from the
 * launching intent. Once the options menu has built the refresh icon, both pages are requested.
 * Today's result picks one of three layouts by its state: a countdown to the start, a live ranking
 * with a countdown to the end, or the final winners. Yesterday's result always uses the final
 * layout and is also cached. Each render clears the page's FrameLayout and inflates a fresh
 * subview, and the countdowns come from processLeftTime.
 */
package com.quaberia.xiuchang.activity;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.widget.ScrollableTabGroup;
import com.lorrovio.lib.PermissionChecker;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.api.WonderGiftApi;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.ImageLoader;
import com.lorrovio.lib.helper.LevelUtil;
import com.lorrovio.lib.model.GiftListResult;
import com.lorrovio.lib.model.HistoryWonderGiftResult;
import com.lorrovio.lib.model.WonderGiftResult;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;
import com.lorrovio.lib.ui.adapter.ViewPagerAdapter;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.util.DateFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for page changes, clicks and tab changes; onClick and the two scroll
 * callbacks do nothing, so only page selection and tab changes have an effect.
 */
public class WonderGiftActivity extends BaseSlideClosableActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener, ScrollableTabGroup.OnTabChangedListener {

	/**
	 * Distance from the end of the formatted server time back to its hour digits; the last six
	 * characters are read as hour, minute and second pairs.
	 */
	private static final int HOUR_FORMAT_OFFSET = 6;
	private static final int SECS_IN_ONE_MINUTE = 60;
	private static final int SECS_IN_ONE_HOUR = SECS_IN_ONE_MINUTE * 60;
	/**
	 * Threshold in setTimerContent: values below it get "0" as their tens digit.
	 */
	private static final int TEN = 10;
	/**
	 * State codes compared against getState() to pick today's layout; any other value leaves the
	 * page as it was.
	 */
	private static final int BEFORE = 0;
	private static final int ONGOING = 1;
	private static final int AFTER = 2;
	private static final int MILLIS_IN_ONE_SEC = 1000;
	/**
	 * Pager indices; they match the order in which the two pages are added in onCreate.
	 */
	private static final int TODAY_PAGE = 0;
	private static final int YESTERDAY_PAGE = 1;
	/**
	 * Stays null until onCreateOptionsMenu runs, which is why both requests are first sent from
	 * there rather than from onCreate.
	 */
	private ImageView mRefreshIcon;
	private ViewPager mViewPager;
	private ScrollableTabGroup mTabGroup;
	private FrameLayout mTodayPagerContent;
	private FrameLayout mYesterdayPagerContent;
	private long mRoomId;// 房间号
	/**
	 * Star nick name and level from the intent; together with mRoomId they fill the current-room
	 * row of the ongoing layout, not values from the response.
	 */
	private String mNickName;
	private int mStarLevel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing room_id reads as 0 and a missing star_nick_name as null, and either one aborts
		// creation; a missing star_level just falls back to 0.
		mRoomId = getIntent().getLongExtra("room_id", 0);
		mNickName = getIntent().getStringExtra("star_nick_name");
		mStarLevel = getIntent().getIntExtra("star_level", 0);
		if (mRoomId == 0
				|| mNickName == null) {
			throw new IllegalArgumentException("mRoomId or NickName must not be null!");
		}
		setContentView(R.layout.layout_wonder_gift);
		mViewPager = (ViewPager) findViewById(R.id.id_view_pager);
		mTabGroup = (ScrollableTabGroup) findViewById(R.id.id_wonder_gift);
		mTabGroup.setOnTabChangedListener(this);
		// Both pages inflate the same placeholder layout; each later render replaces their
		// children with a state-specific subview.
		List<FrameLayout> pages = new ArrayList<FrameLayout>();
		mTodayPagerContent = (FrameLayout) View.inflate(this,
				R.layout.layout_wonder_gift_subview, null);
		mYesterdayPagerContent = (FrameLayout) View.inflate(this,
				R.layout.layout_wonder_gift_subview, null);
		pages.add(mTodayPagerContent);
		pages.add(mYesterdayPagerContent);
		mViewPager.setAdapter(new ViewPagerAdapter<FrameLayout>(pages));
		mViewPager.setOnPageChangeListener(this);// 监听页面切换改变标签状态
		mViewPager.setCurrentItem(0);
	}



	@Override
	public void onClick(View v) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int pos) {
		// Mirrors a swipe onto the tab strip.
		mTabGroup.setSelectedIndex(pos);
	}

	@Override
	public void onTabChanged(ScrollableTabGroup mTabs, View tab, int index) {
		// The equality check means that a tab update that came from onPageSelected does not set
		// the same page again.
		if (mViewPager.getCurrentItem() != index) {
			mViewPager.setCurrentItem(index);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.refresh_action, menu);
		MenuItem item = menu.findItem(R.id.action_refresh);
		// The action view is a plain ImageView, used both as the tap target and as the spinning
		// progress indicator.
		MenuItemCompat.setActionView(item, R.layout.refresh_icon);
		mRefreshIcon = (ImageView) MenuItemCompat.getActionView(item);
		mRefreshIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap reloads only the page currently shown.
				if (mViewPager.getCurrentItem() == TODAY_PAGE) {
					requestTodayWonderGift();
				} else {
					requestYesterdayWonderGift();
				}
			}
		});

		// The initial load of both pages happens here because the request methods touch
		// mRefreshIcon, which exists only after the action view is set.
		requestTodayWonderGift();
		requestYesterdayWonderGift();
		return super.onCreateOptionsMenu(menu);
	}

	private void requestTodayWonderGift() {

		// Today's endpoint takes the room id as an argument, so its state and counts are per room;
		// the yesterday request takes no arguments.
		new RequestBuilder<WonderGiftResult>(WonderGiftResult.class,
				ApiConfig.getBaseUrl(), "show/today_special_gift")
				.add(mRoomId)
				.execute(new ResultCallback() {

					@Override
					public void onSuccess(BaseResult baseResult) {
						WonderGiftResult result = (WonderGiftResult) baseResult;
						// The page is updated only while the activity is still alive, but the
						// refresh icon is reset either way.
						if (PermissionChecker.getInstance().isActivityAlive(WonderGiftActivity.this)) {
							int status = result.getState();
							switch (status) {
							case BEFORE:
								setPagerBefore(mTodayPagerContent, result);
								break;
							case ONGOING:
								setPagerOngoing(mTodayPagerContent, result);
								break;
							case AFTER:
								setPagerAfter(mTodayPagerContent, result);
								break;
							default:
								break;
							}
						}
						mRefreshIcon.clearAnimation();
						mRefreshIcon.setClickable(true);
					}

					@Override
					public void onFailure(BaseResult result) {
						mRefreshIcon.clearAnimation();
						mRefreshIcon.setClickable(true);
					}

				});
		// After sending, the icon starts its endless rotation and stops taking taps; both
		// callbacks clear the animation and make it clickable again.
		mRefreshIcon.clearAnimation();
		mRefreshIcon.startAnimation(AnimationUtils.loadAnimation(
				WonderGiftActivity.this, R.anim.unlimited_rotate));
		mRefreshIcon.setClickable(false);
	}

	private void requestYesterdayWonderGift() {
		WonderGiftApi.yesterdaySpecialGift().execute(
				new ResultCallback() {

					@Override
					public void onSuccess(BaseResult baseResult) {
						WonderGiftResult result = (WonderGiftResult) baseResult;
						if (PermissionChecker.getInstance().isActivityAlive(WonderGiftActivity.this)) {
							// Yesterday's event is over, so its result always uses the after
							// layout, whatever state it reports.
							setPagerAfter(mYesterdayPagerContent, result);
						}
						// 存缓存
						CacheManager.getAppCache().put(
								"yesterday_wonder_gift_object",
								result);
						mRefreshIcon.clearAnimation();
						mRefreshIcon.setClickable(true);
					}

					@Override
					public void onFailure(BaseResult result) {
						mRefreshIcon.clearAnimation();
						mRefreshIcon.setClickable(true);
					}

				});
		// Same spin-and-lock pattern as the today request, undone by either callback.
		mRefreshIcon.clearAnimation();
		mRefreshIcon.startAnimation(AnimationUtils.loadAnimation(
				WonderGiftActivity.this, R.anim.unlimited_rotate));
		mRefreshIcon.setClickable(false);
	}

	/**
	 * Fills a page with the live ranking: a countdown to the end time, the gift, up to two top
	 * entries and this room's own star row. Returns without touching the page when there is no
	 * data or the end time is 0.
	 */
	private void setPagerOngoing(FrameLayout mContent, WonderGiftResult result) {
		if (result.getData() == null || result.getData().getEndTime() == 0)
			return;
		long endTime = result.getData().getEndTime();
		long leftTime = processLeftTime(result.getServerTime(), endTime);

		// Whole hours and minutes left, with seconds dropped. Example: 5,385,000 ms gives 1 hour
		// and a remainder of 1,785,000 ms, which is 29 minutes.
		int hourLow = (int) (leftTime / DateUtils.HOUR_IN_MILLIS);
		int tempMin = (int) (leftTime % DateUtils.HOUR_IN_MILLIS);
		int minLow = tempMin / (int) DateUtils.MINUTE_IN_MILLIS;
		// Old content is cleared first so that repeated refreshes don't stack subviews in the
		// FrameLayout.
		mContent.removeAllViews();
		View sub = View.inflate(this, R.layout.layout_wonder_gift_ongoing, null);
		mContent.addView(sub, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setTimerContent(sub.findViewById(R.id.id_ongoing_timer), hourLow, minLow);

		WonderGiftResult.Data data = result.getData();
		// Gift name and picture are set only when present; otherwise the layout's defaults stay.
		if (data.getGift() != null) {
			GiftListResult.Gift gift = data
					.getGift();
			if (gift.getName() != null) {
				((TextView) sub
						.findViewById(R.id.id_wonder_gift_ongoing_gift_name))
						.setText(gift.getName());
			}
			if (gift.getPicUrl() != null) {
				ImageView pic = (ImageView) sub
						.findViewById(R.id.id_wonder_gift_ongoing_gift_pic);
				ImageLoader.loadImage(pic, gift.getPicUrl(), pic.getWidth(),
						pic.getHeight(), R.drawable.default_user_bg);
			}
		}
		// Only the first two entries of the top list are shown; a null nick name, zero id or zero
		// count displays as empty text.
		if (data.getTopList() != null) {
			List<WonderGiftResult.Data.Top> tops = data.getTopList();
			if (tops.size() > 0) {
				WonderGiftResult.Data.Top first = tops.get(0);
				((TextView) sub
						.findViewById(R.id.id_wg_ongoing_first_star_nick))
						.setText(first.getNickName() != null ? first
								.getNickName() : "");
				((TextView) sub.findViewById(R.id.id_wg_ongoing_first_star_id))
						.setText(first.getId() != 0 ? "ID:" + first.getId()
								: "");
				((TextView) sub.findViewById(R.id.id_wg_ongoing_first_gain))
						.setText(first.getCount() != 0 ? getString(R.string.already_gain) + first.getCount() : "");
				// The badge level comes from the entry's total bean count; without finance data,
				// the badge for level 0 is used.
				int firstLevel = first.getFinance() != null ? (int) LevelUtil.getWealthLevelInfo(
						first.getFinance().getBeanCountTotal())
						.getLevel() : 0;
				ImageView levelFirst = (ImageView) sub
						.findViewById(R.id.id_wg_ongoing_first_level);
				levelFirst.setImageResource(LevelUtil.getBadgeIcon(firstLevel));
			}

			if (tops.size() > 1) {
				WonderGiftResult.Data.Top second = tops.get(1);
				((TextView) sub
						.findViewById(R.id.id_wg_ongoing_sec_star_nick))
						.setText(second.getNickName() != null ? second
								.getNickName() : "");
				((TextView) sub.findViewById(R.id.id_wg_ongoing_sec_star_id))
						.setText(second.getId() != 0 ? "ID:" + second.getId()
								: "");
				((TextView) sub.findViewById(R.id.id_wg_ongoing_sec_gain))
						.setText(second.getCount() != 0 ? getString(R.string.already_gain) + second.getCount() : "");
				int secLevel = second.getFinance() != null ? (int) LevelUtil.getWealthLevelInfo(
						second.getFinance().getBeanCountTotal())
						.getLevel() : 0;
				ImageView levels = (ImageView) sub
						.findViewById(R.id.id_wg_ongoing_sec_level);
				levels.setImageResource(LevelUtil.getBadgeIcon(secLevel));
			}

		}
		((TextView) sub.findViewById(R.id.id_wg_ongoing_cur_star_nick))
				.setText(mNickName);
		((TextView) sub.findViewById(R.id.id_wg_ongoing_cur_star_id))
				.setText("ID:" + mRoomId);
		((TextView) sub.findViewById(R.id.id_wg_ongoing_cur_star_gifts_gain))
				.setText(getString(R.string.already_gain) + result.getThisRoomGiftCount());
		ImageView levels = (ImageView) sub
				.findViewById(R.id.id_wg_ongoing_cur_star_level);
		levels.setImageResource(LevelUtil.getBadgeIcon(mStarLevel));
		((TextView)sub.findViewById(R.id.id_wg_ongoing_intro)).setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	/**
	 * Fills a page with a finished event: the gift, the winning star and the top fan. Each part is
	 * skipped when missing, and nothing is rendered without data.
	 */
	private void setPagerAfter(FrameLayout mContent, WonderGiftResult result) {
		if (result.getData() == null) {
			return;
		}

		WonderGiftResult.Data data = result.getData();
		mContent.removeAllViews();
		View sub = View.inflate(this, R.layout.layout_wonder_gift_after, null);
		mContent.addView(sub, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		if (data.getGift() != null) {
			GiftListResult.Gift gift = data.getGift();
			((TextView) sub
					.findViewById(R.id.id_wonder_gift_after_gift_name))
					.setText(gift.getName() != null ? gift.getName() : "");
			if (gift.getPicUrl() != null) {
				ImageView pic = (ImageView) sub
						.findViewById(R.id.id_wonder_gift_after_pic);
				ImageLoader.loadImage(pic, gift.getPicUrl(), pic.getWidth(),
						pic.getHeight(), R.drawable.default_user_bg);
			}
		}
		if (data.getStar() != null) {
			HistoryWonderGiftResult.WonderStar star = data.getStar();
			if (star.getPic() != null) {
				ImageView starPic = (ImageView) sub
						.findViewById(R.id.id_wonder_gift_after_star_pic);
				ImageLoader.loadImage(starPic, star.getPic(),
						starPic.getWidth(), starPic.getHeight(),
						R.drawable.default_user_bg);
			}
			((TextView) sub
					.findViewById(R.id.id_wonder_gift_after_star_nick))
					.setText(star.getNickName());
			((TextView) sub
					.findViewById(R.id.id_wonder_gift_after_star_count))
					.setText(String.format(
							getString(R.string.get_gift),
							star.getCount()));
			((TextView) sub
					.findViewById(R.id.id_wonder_gift_after_star_bonus))
					.setText(String.format(
							getString(R.string.official_bonus),
							star.getBonus()));
			// The star's level comes from total beans and is shown as a badge icon, while the fan
			// below uses coin spend and a level icon.
			int starLevel = star.getFinance() != null ? (int) LevelUtil.getWealthLevelInfo(
					star.getFinance().getBeanCountTotal())
					.getLevel() : 0;
			ImageView levels = (ImageView) sub
					.findViewById(R.id.id_wonder_gift_after_star_level_gif);
			levels.setImageResource(LevelUtil.getBadgeIcon(starLevel));
		}

		if (data.getFan() != null) {
			HistoryWonderGiftResult.WonderFan fan = data.getFan();
			if (fan.getPic() != null) {
				ImageView fanPic = (ImageView) sub
						.findViewById(R.id.id_wonder_gift_after_fan_pic);
				ImageLoader.loadImage(fanPic, fan.getPic(), fanPic.getWidth(),
						fanPic.getHeight(), R.drawable.default_user_bg);
			}
			((TextView) sub.findViewById(R.id.id_wonder_gift_after_fan_nick))
					.setText(fan.getNickName());
			((TextView) sub
					.findViewById(R.id.id_wonder_gift_after_gift_contribution))
					.setText(String.format(
							getString(R.string.contribution_gift_format),
							fan.getCount()));
			// Without finance data, the fan gets the icon for level 0.
			int fanLevel = fan.getFinance() != null ? (int) LevelUtil.getLevelInfo(
					fan.getFinance().getCoinSpendTotal()).getLevel() : 0;
			ImageView levels = (ImageView) sub.findViewById(R.id.id_wonder_gift_after_user_level_gif);
			levels.setImageResource(LevelUtil.getLevelIcon(fanLevel));
		}
	}

	/**
	 * Shows a countdown to the start time; returns without changing the page when there is no data
	 * or the server time is 0.
	 */
	private void setPagerBefore(FrameLayout mContent, WonderGiftResult result) {
		if (result.getData() == null) {
			return;
		}
		WonderGiftResult.Data data = result.getData();
		long serverTime;
		if ((serverTime = result.getServerTime()) == 0) {
			return;
		}
		long startTime = data.getStartTime();
		long leftTime = processLeftTime(serverTime, startTime);

		// Same hour and minute split as in setPagerOngoing.
		int hourLow = (int) (leftTime / DateUtils.HOUR_IN_MILLIS);
		int tempMin = (int) (leftTime % DateUtils.HOUR_IN_MILLIS);
		int minLow = tempMin / (int) DateUtils.MINUTE_IN_MILLIS;
		mContent.removeAllViews();
		View sub = View.inflate(this, R.layout.layout_wonder_gift_before, null);
		mContent.addView(sub, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setTimerContent(sub.findViewById(R.id.id_before_timer), hourLow, minLow);
	}

	/**
	 * Splits hours and minutes into two digits each. Example: 7 hours 29 minutes shows 0, 7 and 2,
	 * 9; values of 10 or more take their tens digit by dividing by 10.
	 */
	private void setTimerContent(View timerRoot, int hourLow, int minLow) {
		TextView hourDec = (TextView) timerRoot
				.findViewById(R.id.id_wonder_gift_hour_decade);
		hourDec.setText(hourLow < TEN ? "0" : String.valueOf(hourLow / 10));
		TextView hourUnit = (TextView) timerRoot
				.findViewById(R.id.id_wonder_gift_hour_unit);
		hourUnit.setText(String.valueOf(hourLow % 10));
		TextView minDec = (TextView) timerRoot
				.findViewById(R.id.id_wonder_gift_min_decade);
		minDec.setText(minLow < TEN ? "0" : String.valueOf(minLow / 10));
		TextView minUnit = (TextView) timerRoot
				.findViewById(R.id.id_wonder_gift_min_unit);
		minUnit.setText(String.valueOf(minLow % 10));
	}

	/**
	 * Subtracts the server's time of day, in milliseconds, from time, so time is handled as an
	 * offset from the start of the server's day. It relies on the formatted server time ending in
	 * a two-digit hour, minute and second.
	 */
	private long processLeftTime(long serverTime, long time) {
		String serverTimeStr = DateFormatter.formatMillis(serverTime);
		int length = serverTimeStr.length();
		int secs = Integer.parseInt(serverTimeStr.substring(length
				- HOUR_FORMAT_OFFSET + 4, length - HOUR_FORMAT_OFFSET + 6));
		int mins = Integer.parseInt(serverTimeStr.substring(length
				- HOUR_FORMAT_OFFSET + 2, length - HOUR_FORMAT_OFFSET + 4));
		// Example: a string ending in 183015 gives 18 h, 30 min and 15 s, which is 66,615 s. With
		// time at 72,000,000 ms (20:00), the result is 5,385,000 ms.
		int hours = Integer.parseInt(serverTimeStr.substring(length
				- HOUR_FORMAT_OFFSET, length - HOUR_FORMAT_OFFSET + 2));
		return time - (hours * SECS_IN_ONE_HOUR + mins * SECS_IN_ONE_MINUTE + secs) * MILLIS_IN_ONE_SEC;
	}
}
