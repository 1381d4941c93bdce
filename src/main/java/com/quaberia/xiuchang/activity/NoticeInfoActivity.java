/*
 * Shows one notice's title, content and time, each read from the starting intent's extras under
 * the three public keys.
 */
package com.quaberia.xiuchang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 通知的详情
 */
public class NoticeInfoActivity extends BaseSlideClosableActivity {
	public static final String NOTICE_CONTENT = "notice_content";
	public static final String NOTICE_TITLE = "notice_title";
	public static final String NOTICE_TIME = "notice_time";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_info);
		Intent intent = getIntent();
		((TextView) findViewById(R.id.txt_notice_info_title)).setText(intent.getStringExtra(NOTICE_TITLE));
		((TextView) findViewById(R.id.txt_notice_info_content)).setText(intent.getStringExtra(NOTICE_CONTENT));
		// Formats without a year, using the device's default locale and time zone; a missing
		// NOTICE_TIME defaults to 0, which formats as the epoch start in that zone.
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
		String date = formatter.format(new Date(intent.getLongExtra(NOTICE_TIME, 0)));
		((TextView) findViewById(R.id.txt_notice_info_time)).setText(date);
	}
}
