/*
 * Runs a feedback screen where the user types a message and sends it, with the replies listed as
 * chat bubbles in a pull-to-refresh list. onCreate builds the views first, then creates the
 * feedback agent, sets its contact info and takes its conversation object, then ends the refresh
 * state. The reply list mReplyList is shared: ReplyAdapter reads it, onRefreshStarted replaces it
 * with what the conversation's a() returns, and both mListener callbacks append to it and notify
 * the adapter. Sending trims the text, needs at least MIN_CONTENT_LENGTH characters, clears the
 * editor and hides the soft keyboard.
 */
package com.quaberia.xiuchang.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.umeng.fb.a.b;
import com.umeng.fb.a.c;
import com.umeng.fb.a.e;
import com.lorrovio.lib.helper.KeyboardUtil;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;
import com.lorrovio.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.lorrovio.sdk.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdviseActivity extends BaseSlideClosableActivity implements OnClickListener, RefreshListener {
	
	/**
	 * Key under which setContactInfo stores the user's email in the contact map.
	 */
	private static final String KEY_UMENG_CONTACT_INFO_PLAIN_TEXT = "plain";
	
	/**
	 * Compared against the trimmed text in sendAdviceContent, so surrounding spaces don't count.
	 */
	private final static int MIN_CONTENT_LENGTH = 5;
	
	/**
	 * Enforced on the raw editor text in afterTextChanged, so spaces do count here.
	 */
	private final static int MAX_CONTENT_LENGTH = 60;

	private EditText mContentEdit;

	private RefreshLoadLayout mRefreshView;

	private ReplyAdapter mAdapter;
	
	/**
	 * Null until first filled; getCount treats null as zero rows.
	 */
	private List<c> mReplyList;

	private com.umeng.fb.a_2 mAgent;

	private com.umeng.fb.a.a_2 mDefaultConversation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_advice_activity);

		initViews();

		initFeedBackAgent();

		// mRefreshView is only assigned in initViews, so this must come after it.
		mRefreshView.finishRefresh();
	}

	private void initFeedBackAgent() {
		mAgent = new com.umeng.fb.a_2(this);
		setContactInfo();
		// The contact info is set on the agent before the conversation object is taken.
		mDefaultConversation = mAgent.a();
	}

	private void initViews() {
		mContentEdit = (EditText) findViewById(R.id.id_advice_content);
		mRefreshView = (RefreshLoadLayout) findViewById(R.id.id_refresh_view);
		mRefreshView.setPullCallback(this);
		mRefreshView.setNoDataText(R.string.no_advice_data_hint);

		ListView listView = mRefreshView.getListView();
		listView.setDivider(null);
		mAdapter = new ReplyAdapter();
		listView.setAdapter(mAdapter);
		
		mContentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				try {
					// Example: 63 characters gives a difference of 3, so characters 60 to 63 are
					// deleted, leaving exactly 60.
					int difference = s.length() - MAX_CONTENT_LENGTH;
					
					if (difference > 0) {
						s.delete(s.length()-difference, s.length());
						// setText fires this watcher again, but the text is now at most 60
						// characters, so difference is not positive and it stops.
						mContentEdit.setText(s);
						// Puts the cursor back at the end, because setText moves it.
						mContentEdit.setSelection(s.length());
						
						ToastUtils.showToastRes(R.string.advice_length_too_long, 0);
					}
				} catch (NumberFormatException e) {
					ToastUtils.showToastRes(R.string.advise_fail, 0);
					mContentEdit.setText("");
				}
			}
		});

		findViewById(R.id.id_send_advice).setOnClickListener(this);
		
		findViewById(R.id.id_send_advice).setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter is consumed on both key down and key up, but sending happens only on
				// ACTION_UP, so one press sends once.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						sendAdviceContent();
					}
					return true;
				}
				// Other keys are not consumed, so the button's default key handling still runs.
				return false;
			}
		});
	}

	private void sendAdviceContent() {
		
		// Example: "  abc  " trims to "abc", whose length 3 is below 5, so the too-short toast is
		// shown.
		String content = mContentEdit.getEditableText().toString().trim();
		
		if (StringUtils.isEmpty(content) || content.length() < MIN_CONTENT_LENGTH) {
			ToastUtils.showToastText(getString(R.string.advice_length_short),
					0);
		} else {
			
			// The editor is cleared before the content is passed on.
			mContentEdit.getEditableText().clear();
			mDefaultConversation.a(content);
			mDefaultConversation.a(mListener);
			
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(mContentEdit.getWindowToken(), 0);
			}
		}
	}

	private void setContactInfo() {
		try {
			e contactInfo = mAgent.b();
			// Null results are replaced with fresh objects so the put below always has a map to
			// write into.
			contactInfo =  contactInfo == null ? new e() : contactInfo;
			Map<String, String> contact = contactInfo.b();
			contact = contact == null ? new HashMap<String, String>() : contact;
			
			String email = UserSession.getUserInfo().getData().getEmailAddress();
			email = StringUtils.isEmpty(email) ? "nobody tell" : email;

			contact.put(KEY_UMENG_CONTACT_INFO_PLAIN_TEXT, email);
			contactInfo.a(contact);
			mAgent.a(contactInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private final class ReplyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mReplyList == null ? 0 : mReplyList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the reply object.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ReplyViewHolder holder = null;
			
			// A row is inflated only when none is recycled; recycled rows reuse the holder stored
			// in their tag.
			if (convertView == null) {
				
				holder = new ReplyViewHolder();
				
				convertView = View.inflate(AdviseActivity.this, R.layout.umeng_fb_list_item, null);
				holder.dateView = (TextView) convertView.findViewById(R.id.umeng_fb_reply_date);
				holder.contentView = (TextView) convertView.findViewById(R.id.umeng_fb_reply_content);

				convertView.setTag(holder);
			} else {
				holder = (ReplyViewHolder) convertView.getTag();
			}
			
			// A new LayoutParams for each row, so a recycled row can't keep the other side's
			// alignment rule together with the new one.
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			c reply = mReplyList.get(position);

			// replies of type b are shown on the left, the others on the right
			if (reply instanceof b) {
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				holder.contentView.setLayoutParams(params);
				holder.contentView.setBackgroundResource(R.drawable.img_left_advice_bg);
			} else {
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				holder.contentView.setLayoutParams(params);
				holder.contentView.setBackgroundResource(R.drawable.img_right_advice_bg);
			}
			// Uses the default locale's date-time style.
			holder.dateView.setText(SimpleDateFormat.getDateTimeInstance().format(reply.c()));
			holder.contentView.setText(reply.b());

			return convertView;
		}

		final class ReplyViewHolder {
			private TextView dateView, contentView;
		}

	}

	@Override
	protected void hideInputSoft() {
		KeyboardUtil.hideKeyboard(getCurrentFocus());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_send_advice:
			sendAdviceContent();
			break;
		default:
			break;
		}
	}
	
	private com.umeng.fb.a.a_2.c mListener = new com.umeng.fb.a.a_2.c() {

		// Creates the list on first use, then appends and redraws.
		@Override
		public void a(List<b> list) {
			
			mRefreshView.setRefreshing(true);
			
			if (list != null) {
				
				if (mReplyList == null) {
					mReplyList = new ArrayList<c>();
				}
				
				mReplyList.addAll(list);
				mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void b(List<c> list) {
			
			mRefreshView.setRefreshing(true);
			
			if (list != null) {
				
				mReplyList.addAll(list);
				mAdapter.notifyDataSetChanged();
				// Scrolls to the last row; example: 4 replies selects position 3.
				mRefreshView.getListView().setSelection(mReplyList != null ? mReplyList.size() - 1 : 0);
			}
		}
	};

	@Override
	public void onRefreshStarted(View view) {
		// The listener is registered on the conversation before the list is replaced.
		mDefaultConversation.a(mListener);
		mReplyList = mDefaultConversation.a();
	}
}
