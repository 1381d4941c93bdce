/*
 * Header layout that fetches an official topic by id and fills its child views: title, a 40dp
 * picture, the author's level icon, an official-author badge, nickname, time and content with
 * emoticons. loadTopicInfo needs the layout already inflated, since the success callback looks up
 * its children by id. A failed request shows a toast and leaves the views as they were.
 */
package com.quaberia.xiuchang.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.api.TopicApi;
import com.lorrovio.lib.helper.DisplayUtils;
import com.lorrovio.lib.helper.EmoticonLoader;
import com.lorrovio.lib.helper.ImageLoader;
import com.lorrovio.lib.helper.LevelUtil;
import com.lorrovio.lib.helper.OfficialUserChecker;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.model.OfficialTopicInfoResult;
import com.lorrovio.sdk.request.BaseResult;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OfficialTopicInfoView extends LinearLayout
{
	public OfficialTopicInfoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public final void loadTopicInfo(String topicId)
	{
		TopicApi.getOfficialTopicInfo(topicId).execute(new ResultCallback()
		{
			@Override
			public final void onSuccess(BaseResult baseResult)
			{
				OfficialTopicInfoResult topicInfo = (OfficialTopicInfoResult) baseResult;
				OfficialTopicInfoResult.Data topicInfoData = topicInfo.getData();

				TextView title = (TextView) findViewById(R.id.title);
				title.setText(topicInfoData.getTitle());
				ImageView pic = (ImageView) findViewById(R.id.pic);
				int size = DisplayUtils.dpToPx(40);
				ImageLoader.loadImage(pic, topicInfoData.getPic(), size, size, R.drawable.default_user_bg);
				// The level is derived from the author's total coin spend and narrowed to int for
				// the icon lookup.
				long level = LevelUtil.getLevelInfo(topicInfoData.getFinance().getCoinSpendTotal()).getLevel();
				ImageView rank = (ImageView) findViewById(R.id.user_level);
				rank.setImageResource(LevelUtil.getLevelIcon((int) level));
				// The badge shows when the author's id, turned into a string, is among the topic's
				// official ids.
				boolean isOfficialUser = OfficialUserChecker.isOfficialUser(topicInfoData.getOfficialIds(), String.valueOf(topicInfoData.getUserId()));
				findViewById(R.id.author_type).setVisibility(isOfficialUser ? View.VISIBLE : View.GONE);
				((TextView) findViewById(R.id.nickname)).setText(topicInfoData.getNickName());
				TextView timeTextView = (TextView) findViewById(R.id.time);
				long timeStamp = topicInfoData.getTimeStamp();
				// Date takes milliseconds since the epoch, so the timestamp is read as
				// milliseconds.
				Date date = new Date(timeStamp);
				// The pattern shows month, day and 24-hour time with no year, in the device's
				// default time zone.
				SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
				timeTextView.setText(formatter.format(date));
				TextView content = (TextView) findViewById(R.id.content);
				String contentStr = topicInfoData.getContent();
				SpannableStringBuilder sp = new SpannableStringBuilder(contentStr);
				// Emoticon codes across the whole content, from 0 to its length, are replaced
				// inside sp using the R.array.array_expression table before the text is set.
				EmoticonLoader.loadEmoticon(getContext(), content, sp, 0, sp.length(), 0XFF707070, R.array.array_expression);
				content.setText(sp);
			}

			@Override
			public final void onFailure(BaseResult result)
			{
				ToastUtils.showToastRes(R.string.get_topic_info_fail, Toast.LENGTH_SHORT);
			}
		});
	}
}
