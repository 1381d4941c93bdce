/*
 * Lists comments on an official topic, each with avatar, level icon, official-author badge,
 * nickname, time and emoticon-rendered content. setResult stores the OfficialCommentResult that
 * getCount and getView read, and getResult returns it.
 */
package com.quaberia.xiuchang.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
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
import com.lorrovio.lib.helper.OfficialUserChecker;
import com.lorrovio.lib.model.OfficialCommentResult;
import com.lorrovio.sdk.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class OfficialCommentAdapter
  extends BaseListAdapter
{
  /**
   * Null until setResult is called, and getCount reports 0 meanwhile.
   */
  private OfficialCommentResult commentResult;
  
  public OfficialCommentAdapter(ListView listView)
  {
    super(listView);
  }
  
  @Override
  public final int getCount()
  {
    return this.commentResult != null ? this.commentResult.getDataList().size() : 0;
  }
  
  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    Context context = this.listView.getContext();
    if (convertView == null) {
      convertView = View.inflate(context, R.layout.topic_comment_item, null);
    }
    OfficialCommentResult.Data data = this.commentResult.getDataList().get(position);
    ImageView picView = (ImageView)convertView.findViewById(R.id.pic);
    int picSize = DisplayUtils.dpToPx(40);
    // The avatar is loaded as a 40 dp square, with default_user_bg as the fallback image.
    ImageLoader.loadImage(picView, data.getPic(), picSize, picSize, R.drawable.default_user_bg);
    long l = data.getFinance().getCoinSpendTotal();
    // l is reused three times: first for the coin spend total, then for the level derived from it,
    // and later for the timestamp.
    l = LevelUtil.getLevelInfo(l).getLevel();
    ((ImageView)convertView.findViewById(R.id.user_level)).setImageResource(LevelUtil.getLevelIcon((int)l));
    boolean isOfficial = OfficialUserChecker.isOfficialUser(data.getOfficialIds(), String.valueOf(data.getUserId()));
    // GONE removes the badge's space for non-official authors, unlike the topic list, which uses
    // INVISIBLE.
    convertView.findViewById(R.id.author_type).setVisibility(isOfficial ? View.VISIBLE : View.GONE);
    ((TextView)convertView.findViewById(R.id.nickname)).setText(data.getNickName());
    TextView timeView = (TextView)convertView.findViewById(R.id.time);
    l = data.getTimeStamp();
    Date date = new Date(l);
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    timeView.setText(dateFormat.format(date));
    String replyPrefix;
    // When the comment replies to someone, the text gets a prefix of the reply string and that
    // nickname. A reply to nickname x with content hi becomes the reply string, a space, x, " : ",
    // then hi.
    if (!StringUtils.isEmpty(data.getReplyNickName())) {
      replyPrefix = context.getString(R.string.reply) + " " + data.getReplyNickName() + " : ";
    } else {
      replyPrefix = "";
    }
    TextView contentView = (TextView)convertView.findViewById(R.id.content);
    String str = replyPrefix + data.getContent();
    SpannableStringBuilder builder = new SpannableStringBuilder(str);
    // Emoticon parsing covers the whole string, prefix included, and writes into the builder
    // before the builder is set on the view.
    EmoticonLoader.loadEmoticon(this.listView.getContext(), contentView, builder, 0, builder.length(), -9408400, R.array.array_expression);
    contentView.setText(builder);
    return convertView;
  }
  
  public final OfficialCommentResult getResult()
  {
    return this.commentResult;
  }
  
  public final void setResult(OfficialCommentResult commentResult)
  {
    this.commentResult = commentResult;
  }
}
