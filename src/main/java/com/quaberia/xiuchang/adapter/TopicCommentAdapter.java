/*
 * Renders topic comments: avatar, level icon derived from coins spent, nickname, a "MM-dd HH:mm"
 * time, and content with emoticons. A reply with quoted text shows a quote block ending in the
 * replied user's nickname in a separate color. A reply without quoted text instead prefixes the
 * content with the reply string and nickname. Data is supplied through setCommentResult, and the
 * Context is taken from the ListView held by the base class.
 */
package com.quaberia.xiuchang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.helper.DisplayUtils;
import com.lorrovio.lib.helper.EmoticonLoader;
import com.lorrovio.lib.helper.ImageLoader;
import com.lorrovio.lib.helper.LevelUtil;
import com.lorrovio.lib.model.TopicCommentResult;
import com.lorrovio.sdk.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class TopicCommentAdapter extends BaseListAdapter {

	private TopicCommentResult commentResult;

	public TopicCommentAdapter(ListView listView) {
		super(listView);

	}

	public final TopicCommentResult getCommentResult() {
		return commentResult;
	}

	public final void setCommentResult(TopicCommentResult commentResult) {
		this.commentResult = commentResult;
	}

	@Override
	public final int getCount() {
		// A null result means zero rows, so getView is never called before data is set.
		return commentResult != null ? commentResult.getDataList().size() : 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup view) {
		// No Context is passed to the constructor, so the ListView's own context is used for
		// inflation and resources.
		Context con = listView.getContext();
		if (convertView == null) {
			convertView = View.inflate(con, R.layout.topic_comment_item, null);
		}
		com.lorrovio.lib.model.TopicCommentResult.Data commentData = commentResult.getDataList().get(position);
		ImageView imageV = (ImageView) convertView.findViewById(R.id.pic);
		int pixels = DisplayUtils.dpToPx(40);
		// The avatar is requested at a 40dp square, converted to pixels.
		ImageLoader.loadImage(imageV, commentData.getPic(), pixels, pixels, R.drawable.default_user_bg);

		long coinSpent = commentData.getFinance().getCoinSpendTotal();
		long level = LevelUtil.getLevelInfo(coinSpent).getLevel();
		ImageView levelIcon = (ImageView) convertView.findViewById(R.id.user_level);
		int icon = LevelUtil.getLevelIcon((int) level);
		levelIcon.setImageResource(icon);

		((TextView) convertView.findViewById(R.id.nickname)).setText(commentData.getNickName());
		TextView date = (TextView) convertView.findViewById(R.id.time);
		long time = commentData.getTimeStamp();
		Date dateTime = new Date(time);
		// The timestamp is taken as milliseconds since the epoch and formatted in the default time
		// zone; the year is dropped.
		date.setText(new SimpleDateFormat("MM-dd HH:mm").format(dateTime));

		String replyText = "";
		// The quote views are hidden first, so a recycled row that showed a quote does not keep it
		// for a comment that is not a reply.
		convertView.findViewById(R.id.quote_content).setVisibility(View.GONE);
		convertView.findViewById(R.id.quote_line).setVisibility(View.GONE);
		if (!StringUtils.isEmpty(commentData.getReplyNickName())) {
			// Example: for nickname "Ann", the content becomes the reply string, then " Ann : ",
			// then the comment text.
			replyText = con.getString(R.string.reply) + " " + commentData.getReplyNickName() + " : ";
			if (!StringUtils.isEmpty(commentData.getmQuoteContent())) {
				String quoteText = commentData.getmQuoteContent() + "   " + commentData.getReplyNickName();
				SpannableStringBuilder spannableText = new SpannableStringBuilder(quoteText);

				int endPosition = quoteText.length();
				// The span covers only the trailing nickname. For the quote "hi" and nickname
				// "Ann", the text is "hi   Ann" with length 8, so characters 5 to 8 are colored.
				int startPosition = endPosition - commentData.getReplyNickName().length();
				String colorParse = con.getString(R.drawable.quote_person);
				spannableText.setSpan(new ForegroundColorSpan(Color.parseColor(colorParse)), startPosition, endPosition,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				((TextView) convertView.findViewById(R.id.quote_content)).setText(spannableText);
				convertView.findViewById(R.id.quote_content).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.quote_line).setVisibility(View.VISIBLE);
				// A quoted reply shows the nickname in the quote block, so the prefix is cleared
				// and the content is not marked twice.
				replyText = "";
			} else {
				convertView.findViewById(R.id.quote_content).setVisibility(View.GONE);
				convertView.findViewById(R.id.quote_line).setVisibility(View.GONE);
			}
		}

		TextView contentV = (TextView) convertView.findViewById(R.id.content);
		String content = replyText + commentData.getContent();
		SpannableStringBuilder spannableText = new SpannableStringBuilder(content);

		// Emoticons are parsed across the whole text, including any reply prefix, before the
		// result is set on the view.
		EmoticonLoader.loadEmoticon(listView.getContext(), contentV, spannableText, 0, spannableText.length(), 0xFF404040, R.array.array_expression);
		contentV.setText(spannableText);
		return convertView;
	}

}
