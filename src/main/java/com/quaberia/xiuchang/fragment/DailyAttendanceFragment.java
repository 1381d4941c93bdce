/*
 * Shows the current month as a seven-column sign-in grid, marks the days already signed,
 * highlights today for signing, and offers reward buttons for 3, 7, 15 and 28 signed days.
 * onActivityCreated builds the cell list from a string array plus the month's days and attaches an
 * adapter that reads that list. It then loads the signed list from the app cache, or asks the
 * session helper to fetch it. A fetched list comes back through the DAILY_SIGN_LIST_RESULT event
 * and is read from the same cache key, so both paths reach setSignedListResult, which fills the
 * signed positions and button states. Signing today and claiming a reward both open an auth code
 * dialog, and the flags mIsDailySign and mAwardType, set before it opens, decide in
 * onAuthCodeConfirmed which request is sent.
 */
package com.quaberia.xiuchang.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.widget.AuthCodeInputDialog;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.model.SignListResult;
import com.lorrovio.lib.model.SignListResult.Award;
import com.lorrovio.lib.model.SignListResult.Data;
import com.lorrovio.lib.ui.BaseFragment;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.util.AppEnvironment.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DailyAttendanceFragment extends BaseFragment implements
		OnClickListener, EventListener {
	public static final String TAG = "DailyAttendanceFragment";

	private GridView mGridView;
	/**
	 * Text of every grid cell in order: first the resource array's entries, which the adapter
	 * draws as the header row at positions 0 to 6, then blanks before the 1st, then the day
	 * numbers as strings, then blanks that pad the last row to seven.
	 */
	private List<String> mDailyList = new ArrayList<String>();

	/**
	 * Grid positions of signed days, found in mDailyList by the day's text; the adapter marks
	 * these cells, and a -1 from a failed lookup matches no position.
	 */
	private List<Integer> mSignDayList = new ArrayList<Integer>();

	private BaseAdapter mAdapter;

	/**
	 * mSignDayTotal is the count of signed entries in the last list result and gates reward
	 * claims; mAwardType is the reward type, 1 to 4, being claimed, kept for requestSignAward and
	 * its success callback.
	 */
	private int mSignDayTotal, mAwardType;
	/**
	 * True when the open auth code dialog is for today's sign-in, false when it is for a reward
	 * claim.
	 */
	private boolean mIsDailySign;
	/**
	 * One-shot request, set through setSignDirectEnable, to open the sign-in dialog as soon as the
	 * next list result has been shown.
	 */
	private boolean mIsSignDirect = false;

	/**
	 * Holds the child views of one grid cell so that recycled cells skip the lookups.
	 */
	private final class ViewHolder {
		private TextView dayOfMonthText;
		private TextView signItemText;
		private View rightLine;
		private View topLine;
		private View leftLine;

		public ViewHolder(View v) {
			dayOfMonthText = (TextView) v.findViewById(R.id.day_of_month_text);
			signItemText = (TextView) v.findViewById(R.id.sign_item_text);
			rightLine = v.findViewById(R.id.sign_item_right_line);
			topLine = v.findViewById(R.id.sign_item_top_line);
			leftLine = v.findViewById(R.id.sign_item_left_line);
		}
	}

	/**
	 * Returns the weekday of the 1st of the current month as Calendar numbers it, 1 for Sunday up
	 * to 7 for Saturday, so initDailyData adds one fewer blank than this value.
	 */
	private int getDayOfWeek() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		return c.get(Calendar.DAY_OF_WEEK);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.daily_attendance, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// All four reward buttons route to onClick, which tells them apart by id.
		getView().findViewById(R.id.id_get_sign3day_award_btn)
				.setOnClickListener(this);
		getView().findViewById(R.id.id_get_sign7day_award_btn)
				.setOnClickListener(this);
		getView().findViewById(R.id.id_get_sign15day_award_btn)
				.setOnClickListener(this);
		getView().findViewById(R.id.id_get_sign28day_award_btn)
				.setOnClickListener(this);

		String[] array = getResources().getStringArray(
				R.array.array_daily_attendance_value_text);
		// A view built again for the same fragment starts the month afresh.
		mDailyList.clear();
		mDailyList.addAll(Arrays.asList(array));
		mGridView = (GridView) getView().findViewById(
				R.id.id_daily_attendance_gridview);
		// Must run before the adapter is attached so the first layout already has the full month.
		// For example, with seven header entries and a 31-day month starting on a Wednesday, 3
		// blanks and 31 days give 41 cells; 41 mod 7 is 6, so one blank is added, making 42 cells
		// in six rows.
		initDailyData();
		mAdapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(getActivity(),
							R.layout.layout_daily_attendance_item, null);
					ViewHolder holder = new ViewHolder(convertView);
					convertView.setTag(holder);
				}
				ViewHolder holder = (ViewHolder) convertView.getTag();
				holder.dayOfMonthText.setText(mDailyList.get(position));

				holder.dayOfMonthText.setTextColor(Color.parseColor("#ff999999"));
				// A recycled cell may still carry today's click listener and red background, so
				// both are reset before this position's own styling is applied.
				convertView.setOnClickListener(null);
				convertView.setBackgroundColor(Color.parseColor("#ffffff"));
				RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The first seven positions form the header row: no sign text, a centred label, a
				// grey background and a top border.
				if (position < 7) {
					holder.signItemText.setVisibility(View.INVISIBLE);
					rp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					holder.dayOfMonthText.setLayoutParams(rp);
					convertView.setBackgroundColor(Color.parseColor("#ffefefef"));
					holder.topLine.setVisibility(View.VISIBLE);
				} else {
					holder.signItemText.setVisibility(View.VISIBLE);
					rp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
					rp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
					holder.dayOfMonthText.setLayoutParams(rp);
					convertView.setBackgroundColor(Color.parseColor("#ffffffff"));
					holder.topLine.setVisibility(View.INVISIBLE);
				}
				// The right border is hidden only on positions 0 to 5, and the left border is
				// drawn in the first column of each row, where position mod 7 is 0.
				holder.rightLine.setVisibility(position + 1 < 7 ? View.INVISIBLE
						: View.VISIBLE);
				holder.leftLine
						.setVisibility(position % 7 == 0 ? View.VISIBLE
								: View.INVISIBLE);

				// Each position is checked against every signed index; position 0 is never marked.
				holder.signItemText.setText("");
				for (int i = 0; i < mSignDayList.size(); i++) {
					if (position != 0 && position == mSignDayList.get(i)) {
						convertView.setBackgroundColor(Color
								.parseColor("#ffeeeeee"));
						holder.signItemText.setText("已签");
						holder.signItemText.setTextColor(Color
								.parseColor("#ff999999"));
					}
				}
				// Blank cells and non-numeric entries make Integer.valueOf throw
				// NumberFormatException, which is caught so such cells keep their plain styling. A
				// numeric cell equal to today's day of month that is not already marked signed
				// gets the red background, and tapping it starts the sign-in dialog.
				try {
					// 光圈
					if (Calendar.getInstance().get(Calendar.DATE) == Integer
							.valueOf(mDailyList.get(position))
							&& !"已签".equals(holder.signItemText.getText())) {
						convertView
								.setBackgroundResource(R.drawable.xml_daily_red_btn);
						convertView.setPadding(0, 0, 0, 0);
						holder.signItemText.setText("签到");
						holder.signItemText.setTextColor(Color.WHITE);
						holder.dayOfMonthText.setTextColor(Color.WHITE);
						convertView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Marks the dialog as a daily sign-in, so onAuthCodeConfirmed
								// sends the mission award instead of a reward claim.
								mIsDailySign = true;
								new AuthCodeInputDialog(getActivity(),
										DailyAttendanceFragment.this).show();
							}
						});
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				return convertView;
			}

			// Items are read straight from mDailyList in getView, so the id and item carry no
			// data.
			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return mDailyList == null ? 0 : mDailyList.size();
			}
		};
		mGridView.setAdapter(mAdapter);
		// Set before the signed list is loaded, because a direct sign-in opened from
		// setSignedListResult may already send this mission id.
		mCurMissionId = "sign_daily";
		// A cached result is shown at once; otherwise the fetch is started and its answer arrives
		// through the event registered next.
		getSignedListResult();
		EventBus.getInstance().register(EventType.DAILY_SIGN_LIST_RESULT, this);
	}

	private void getSignedListResult() {
		// This cache key is shared with onDataChanged, which reads the fetched result from the
		// same entry.
		if (CacheManager.getAppCache().contains("day_signed_list_key")) {
			setSignedListResult((SignListResult) CacheManager.getAppCache()
					.get("day_signed_list_key"));
		} else {
			requestSignList();
		}
	}

	/**
	 * 初始化签到日期
	 */
	private void initDailyData() {
		// Adds one blank for each weekday before the 1st, so the 1st lands in its weekday column
		// when the header above holds seven entries.
		for (int i = 0; i < getDayOfWeek() - 1; i++) {
			mDailyList.add("");
		}
		Calendar cal = Calendar.getInstance();
		// getActualMaximum gives the real length of the current month, 28 to 31 days.
		int days = cal.getActualMaximum(Calendar.DATE);
		for (int i = 1; i <= days; i++) {
			mDailyList.add(i + "");
		}
		int num = mDailyList.size();
		int mod = num % 7;
		// Pads to a multiple of seven counted over all cells, the header included; when the count
		// is already a multiple, max is 0 and nothing is added.
		int max = (mod == 0) ? 0 : (7 - mDailyList.size() % 7);
		for (int i = 0; i < max; i++) {
			mDailyList.add("");
		}
	}

	@Override
	public void onClick(View v) {
		// Award types 1 to 4 pair with the 3, 7, 15 and 28 day thresholds, and the same type
		// numbers come back in the list result's awards.
		switch (v.getId()) {
		case R.id.id_get_sign3day_award_btn:
			getSignDayAward(1, 3);
			break;
		case R.id.id_get_sign7day_award_btn:
			getSignDayAward(2, 7);
			break;
		case R.id.id_get_sign15day_award_btn:
			getSignDayAward(3, 15);
			break;
		case R.id.id_get_sign28day_award_btn:
			getSignDayAward(4, 28);
			break;
		}
	}

	/**
	 * 获取签到的天数奖励
	 */
	private void getSignDayAward(int getAwardType, int signDay) {
		// Opens the dialog only when enough days are signed: 5 signed days allow type 1, but
		// pressing the 7-day button shows not_allowed. The flag and type are stored before the
		// dialog opens so the confirmation knows what to claim.
		if (mSignDayTotal >= signDay) {
			mIsDailySign = false;
			mAwardType = getAwardType;
			new AuthCodeInputDialog(getActivity(), this).show();
		} else {
			ToastUtils.showToastRes(R.string.not_allowed, Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * Must be called before the list result is applied for the direct sign-in to take effect;
	 * setSignedListResult clears the flag after one use.
	 */
	public void setSignDirectEnable(boolean enable) {
		mIsSignDirect = enable;
	}

	/**
	 * 领取签到天数奖励
	 * 
	 * @param authCode
	 */
	private void requestSignAward(String authCode) {
		// Without a stored access token, the claim is dropped without any request.
		if (!CacheManager.getAppCache().contains("AccessToken")) {
			return;
		}
		String token = (String) CacheManager.getAppCache().get("AccessToken");
		int type = mAwardType;
		// The positional arguments are the token and the award type, followed by the auth code and
		// the qd value taken from the shared request parameters under f.
		RequestBuilder<BaseResult> builder = new RequestBuilder<BaseResult>(
				BaseResult.class, ApiConfig.getBaseUrl(), "sign/award").add(token).add(type)
				.add("auth_code", authCode).add("qd", RequestParams.getParams().get("f"));
		builder.execute(new ResultCallback<BaseResult>() {

			@Override
			public void onSuccess(BaseResult result) {
				ToastUtils.dismissLoadingDialog();
				ToastUtils.showToastRes(R.string.get_reward_succeed,
						Toast.LENGTH_SHORT);
				// The screen may have been left before the answer came.
				if (getView() == null) {
					return;
				}
				// Refreshes user info with one flag set, then disables the claimed button, using
				// mAwardType as it stands when the answer arrives.
				UserSession2.refreshUserInfo(getActivity(),
						false, false, false, false, true, false);
				setGetAwardButtonState(mAwardType);
			}

			@Override
			public void onFailure(BaseResult result) {
				ToastUtils.dismissLoadingDialog();
				// Failure is reported only while the fragment is resumed; the loading dialog is
				// dismissed either way.
				if (isResumed()) {
					ToastUtils.showToastRes(R.string.internet_error,
							Toast.LENGTH_SHORT);
				}
			}
		});
	}

	/**
	 * 签到列表请求
	 */
	private void requestSignList() {
		String token = (String) CacheManager.getAppCache().get("AccessToken");
		UserSession2.requestSignList(token);
	}

	@Override
	public void onDrawBonusSuccess() {
		// After a daily sign-in, the list is fetched again so the new day and total reach the grid
		// through DAILY_SIGN_LIST_RESULT.
		requestSignList();
		ToastUtils.dismissLoadingDialog();
		ToastUtils
				.showToastRes(R.string.get_reward_succeed, Toast.LENGTH_SHORT);
	}

	/**
	 * Shows a red, white-text reward button for each threshold the count has reached and hides the
	 * rest. For example, 10 days shows the 3-day and 7-day buttons and hides the 15-day and 28-day
	 * ones.
	 */
	private void setAwardButtonBackground(int dayNum) {

		if (dayNum < 3) {
			getView().findViewById(R.id.id_get_sign3day_award_btn)
					.setVisibility(View.INVISIBLE);
			getView().findViewById(R.id.id_get_sign7day_award_btn)
					.setVisibility(View.INVISIBLE);
			getView().findViewById(R.id.id_get_sign15day_award_btn)
					.setVisibility(View.INVISIBLE);
			getView().findViewById(R.id.id_get_sign28day_award_btn)
					.setVisibility(View.INVISIBLE);
		} else if (dayNum >= 3 && dayNum < 7) {
			getView().findViewById(R.id.id_get_sign3day_award_btn)
					.setVisibility(View.VISIBLE);
			getView().findViewById(R.id.id_get_sign3day_award_btn)
					.setBackgroundResource(R.drawable.xml_daily_red_btn);
			getView().findViewById(R.id.id_get_sign7day_award_btn)
					.setVisibility(View.INVISIBLE);
			getView().findViewById(R.id.id_get_sign15day_award_btn)
					.setVisibility(View.INVISIBLE);
			getView().findViewById(R.id.id_get_sign28day_award_btn)
					.setVisibility(View.INVISIBLE);
			((Button) getView().findViewById(R.id.id_get_sign3day_award_btn))
					.setTextColor(Color.WHITE);
			((Button) getView().findViewById(R.id.id_get_sign3day_award_btn))
					.setGravity(Gravity.CENTER);
		} else if (dayNum >= 7 && dayNum < 15) {
			getView().findViewById(R.id.id_get_sign3day_award_btn)
					.setVisibility(View.VISIBLE);
			getView().findViewById(R.id.id_get_sign7day_award_btn)
					.setVisibility(View.VISIBLE);
			getView().findViewById(R.id.id_get_sign3day_award_btn)
					.setBackgroundResource(R.drawable.xml_daily_red_btn);
			getView().findViewById(R.id.id_get_sign7day_award_btn)
					.setBackgroundResource(R.drawable.xml_daily_red_btn);
			getView().findViewById(R.id.id_get_sign15day_award_btn)
					.setVisibility(View.INVISIBLE);
			getView().findViewById(R.id.id_get_sign28day_award_btn)
					.setVisibility(View.INVISIBLE);
			((Button) getView().findViewById(R.id.id_get_sign3day_award_btn))
					.setTextColor(Color.WHITE);
			((Button) getView().findViewById(R.id.id_get_sign7day_award_btn))
					.setTextColor(Color.WHITE);
			((Button) getView().findViewById(R.id.id_get_sign3day_award_btn))
					.setGravity(Gravity.CENTER);
			((Button) getView().findViewById(R.id.id_get_sign7day_award_btn))
					.setGravity(Gravity.CENTER);
		} else if (dayNum >= 15 && dayNum < 28) {
			getView().findViewById(R.id.id_get_sign3day_award_btn)
					.setVisibility(View.VISIBLE);
			getView().findViewById(R.id.id_get_sign7day_award_btn)
					.setVisibility(View.VISIBLE);
			getView().findViewById(R.id.id_get_sign15day_award_btn)
					.setVisibility(View.VISIBLE);
			getView().findViewById(R.id.id_get_sign3day_award_btn)
					.setBackgroundResource(R.drawable.xml_daily_red_btn);
			getView().findViewById(R.id.id_get_sign7day_award_btn)
					.setBackgroundResource(R.drawable.xml_daily_red_btn);
			getView().findViewById(R.id.id_get_sign15day_award_btn)
					.setBackgroundResource(R.drawable.xml_daily_red_btn);
			getView().findViewById(R.id.id_get_sign28day_award_btn)
					.setVisibility(View.INVISIBLE);
			((Button) getView().findViewById(R.id.id_get_sign3day_award_btn))
					.setTextColor(Color.WHITE);
			((Button) getView().findViewById(R.id.id_get_sign7day_award_btn))
					.setTextColor(Color.WHITE);
			((Button) getView().findViewById(R.id.id_get_sign15day_award_btn))
					.setTextColor(Color.WHITE);
			((Button) getView().findViewById(R.id.id_get_sign3day_award_btn))
					.setGravity(Gravity.CENTER);
			((Button) getView().findViewById(R.id.id_get_sign7day_award_btn))
					.setGravity(Gravity.CENTER);
			((Button) getView().findViewById(R.id.id_get_sign15day_award_btn))
					.setGravity(Gravity.CENTER);
		} else if (dayNum >= 28) {
			getView().findViewById(R.id.id_get_sign3day_award_btn)
					.setVisibility(View.VISIBLE);
			getView().findViewById(R.id.id_get_sign7day_award_btn)
					.setVisibility(View.VISIBLE);
			getView().findViewById(R.id.id_get_sign15day_award_btn)
					.setVisibility(View.VISIBLE);
			getView().findViewById(R.id.id_get_sign28day_award_btn)
					.setVisibility(View.VISIBLE);
			getView().findViewById(R.id.id_get_sign3day_award_btn)
					.setBackgroundResource(R.drawable.xml_daily_red_btn);
			getView().findViewById(R.id.id_get_sign7day_award_btn)
					.setBackgroundResource(R.drawable.xml_daily_red_btn);
			getView().findViewById(R.id.id_get_sign15day_award_btn)
					.setBackgroundResource(R.drawable.xml_daily_red_btn);
			getView().findViewById(R.id.id_get_sign28day_award_btn)
					.setBackgroundResource(R.drawable.xml_daily_red_btn);
			((Button) getView().findViewById(R.id.id_get_sign28day_award_btn))
					.setTextColor(Color.WHITE);
			((Button) getView().findViewById(R.id.id_get_sign3day_award_btn))
					.setTextColor(Color.WHITE);
			((Button) getView().findViewById(R.id.id_get_sign7day_award_btn))
					.setTextColor(Color.WHITE);
			((Button) getView().findViewById(R.id.id_get_sign15day_award_btn))
					.setTextColor(Color.WHITE);
			((Button) getView().findViewById(R.id.id_get_sign3day_award_btn))
					.setGravity(Gravity.CENTER);
			((Button) getView().findViewById(R.id.id_get_sign7day_award_btn))
					.setGravity(Gravity.CENTER);
			((Button) getView().findViewById(R.id.id_get_sign15day_award_btn))
					.setGravity(Gravity.CENTER);
			((Button) getView().findViewById(R.id.id_get_sign28day_award_btn))
					.setGravity(Gravity.CENTER);
		}
	}

	private void setSignedListResult(SignListResult result) {
		if (result != null) {
			// 记录签到的天数
			mSignDayTotal = result.getDataList().size();
			// Button backgrounds are set before the award loop below, which then turns already
			// claimed buttons into their received style; in the reverse order, claimed buttons
			// would be painted red again.
			setAwardButtonBackground(mSignDayTotal);

			// Each entry's id starts with a yyyyMMdd date before the first underscore, and its day
			// of month is looked up by text in mDailyList to get the grid position. Positions are
			// appended without clearing, so a later result adds the same cells again, which only
			// marks them a second time.
			for (Data data : result.getDataList()) {
				SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
				try {
					String dateStr = data.getId().substring(0,
							data.getId().indexOf("_"));
					Date date = sf.parse(dateStr);
					int day = date.getDate();
					int index = mDailyList.indexOf(day + "");
					mSignDayList.add(index);
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}
			// Redraws the grid so the new signed positions are marked.
			mAdapter.notifyDataSetChanged();
			for (Award award : result.getAward()) {
				setGetAwardButtonState(award.getType());
			}

			// The direct sign-in request is used up here, after the grid and buttons already show
			// the list.
			if (mIsSignDirect) {
				mIsSignDirect = false;
				mIsDailySign = true;
				new AuthCodeInputDialog(getActivity(),
								DailyAttendanceFragment.this).show();
			}
		}
	}

	/**
	 * Each of types 1 to 4 switches one button to the received look: shown, white background, text
	 * at top centre, and disabled so it cannot be claimed again. Any other type is ignored.
	 */
	private void setGetAwardButtonState(int awardType) {
		switch (awardType) {
		case 1:
			getView().findViewById(R.id.id_get_sign3day_award_btn)
					.setVisibility(View.VISIBLE);
			getView().findViewById(R.id.id_get_sign3day_award_btn)
					.setBackgroundColor(Color.WHITE);
			((Button) getView().findViewById(R.id.id_get_sign3day_award_btn))
					.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);

			((Button) getView().findViewById(R.id.id_get_sign3day_award_btn))
					.setText(R.string.daily_sign_received);
			((Button) getView().findViewById(R.id.id_get_sign3day_award_btn))
					.setTextColor(getResources().getColor(
							R.color.public_private_chat));
			getView().findViewById(R.id.id_get_sign3day_award_btn).setEnabled(
					false);
			break;
		case 2:
			getView().findViewById(R.id.id_get_sign7day_award_btn)
					.setVisibility(View.VISIBLE);
			getView().findViewById(R.id.id_get_sign7day_award_btn)
					.setBackgroundColor(Color.WHITE);
			((Button) getView().findViewById(R.id.id_get_sign7day_award_btn))
					.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			((Button) getView().findViewById(R.id.id_get_sign7day_award_btn))
					.setText(R.string.daily_sign_received);
			((Button) getView().findViewById(R.id.id_get_sign7day_award_btn))
					.setTextColor(getResources().getColor(
							R.color.public_private_chat));
			getView().findViewById(R.id.id_get_sign7day_award_btn).setEnabled(
					false);
			break;
		case 3:
			getView().findViewById(R.id.id_get_sign15day_award_btn)
					.setVisibility(View.VISIBLE);
			getView().findViewById(R.id.id_get_sign15day_award_btn)
					.setBackgroundColor(Color.WHITE);
			((Button) getView().findViewById(R.id.id_get_sign15day_award_btn))
					.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			((Button) getView().findViewById(R.id.id_get_sign15day_award_btn))
					.setText(R.string.daily_sign_received);
			((Button) getView().findViewById(R.id.id_get_sign15day_award_btn))
					.setTextColor(getResources().getColor(
							R.color.public_private_chat));
			getView().findViewById(R.id.id_get_sign15day_award_btn).setEnabled(
					false);
			break;
		case 4:
			getView().findViewById(R.id.id_get_sign28day_award_btn)
					.setVisibility(View.VISIBLE);
			getView().findViewById(R.id.id_get_sign28day_award_btn)
					.setBackgroundColor(Color.WHITE);
			((Button) getView().findViewById(R.id.id_get_sign28day_award_btn))
					.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			((Button) getView().findViewById(R.id.id_get_sign28day_award_btn))
					.setText(R.string.daily_sign_received);
			((Button) getView().findViewById(R.id.id_get_sign28day_award_btn))
					.setTextColor(getResources().getColor(
							R.color.public_private_chat));
			getView().findViewById(R.id.id_get_sign28day_award_btn).setEnabled(
					false);
			break;
		}
	}

	@Override
	public void onAuthCodeConfirmed(String authCode) {
		// Shown before either request; onDrawBonusSuccess and the claim callbacks dismiss it.
		ToastUtils.showLoadingText(getActivity(),
				getResources().getString(R.string.wait));
		if (mIsDailySign) {
			UserSession2.awardMission(mCurMissionId, authCode,
					getActivity());
		} else {
			requestSignAward(authCode);
		}
	}

	@Override
	public void onDataChanged(EventType type, Object data) {
		// The event's data argument is not used; the result is read from the cache entry that
		// getSignedListResult also checks.
		if (EventType.DAILY_SIGN_LIST_RESULT.equals(type)) {
			setSignedListResult((SignListResult) CacheManager.getAppCache()
					.get("day_signed_list_key"));
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onActivityCreated, which runs for each view built.
		EventBus.getInstance().unregister(this);
	}
}
