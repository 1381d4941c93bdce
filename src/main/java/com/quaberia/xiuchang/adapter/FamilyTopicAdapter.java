/*
 * Lists family forum topics in a ListView, one row each with title, poster level icon, nickname,
 * last reply time and reply count. Data arrives through setListResult, and getCount and getView
 * read it. Tapping a row opens FamilyCommentsActivity for that topic.
 */
package com.quaberia.xiuchang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.activity.FamilyCommentsActivity;
import com.lorrovio.lib.helper.LevelUtil;
import com.lorrovio.lib.model.BaseListResult;
import com.lorrovio.lib.model.FamilyTopicListResult;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class FamilyTopicAdapter
  extends BaseListAdapter
{
  private Context context;
  /**
   * Null until setListResult is called, and getCount reports 0 until then.
   */
  private FamilyTopicListResult topicList;
  
  public FamilyTopicAdapter(Context context, ListView listView)
  {
    super(listView);
    this.context = context;
  }
  
  @Override
  public final int getCount() {
      return this.topicList != null ? this.topicList.getDataList().size() : 0;
  }
  
  @Override
  public final BaseListResult getListResult() {
      return this.topicList;
  }
  
  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
      // Rows are inflated and their strings read with the ListView's context, while the click
      // below starts the activity from the constructor's context.
      Context listContext = this.listView.getContext();
      if (convertView == null)
        convertView = View.inflate(listContext, R.layout.family_topic_list_item, null);
      final FamilyTopicListResult.Data data = this.topicList.getDataList().get(position);
      ((TextView)convertView.findViewById(R.id.family_topic)).setText(data.getTitle());
      
      // The level comes from the poster's total coin spend and is narrowed to int to pick the
      // icon.
      long level = LevelUtil.getLevelInfo(data.getFinance().getCoinSpendTotal()).getLevel();
      ((ImageView)convertView.findViewById(R.id.user_level)).setImageResource(LevelUtil.getLevelIcon((int)level));
      ((TextView)convertView.findViewById(R.id.nickname)).setText(data.getNickName());
      
      TextView timeView = (TextView)convertView.findViewById(R.id.time);
      long replyTime = data.getReplyTime();
      Date replyDate = new Date(replyTime);
      // The pattern has no year, so a reply from an earlier year shows only month, day and time.
      timeView.setText(new SimpleDateFormat("MM-dd HH:mm").format(replyDate));
      
      ((TextView)convertView.findViewById(R.id.reply_count))
              .setText(listContext.getString(R.string.topic_reply, data.getReplyCount()));
      // A new listener is set on every bind, so a recycled row opens the topic it now shows, not
      // the one it first held.
      convertView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View view)
        {
          Intent intent = new Intent(FamilyTopicAdapter.this.context, FamilyCommentsActivity.class);
          // The comments screen is started with the topic_id and topic_title extras.
          intent.putExtra("topic_id", data.getId());
          intent.putExtra("topic_title", data.getTitle());
          FamilyTopicAdapter.this.context.startActivity(intent);
        }
      });
      return convertView;
  }
  
  @Override
  public final void setListResult(BaseListResult result) {
      this.topicList = ((FamilyTopicListResult)result);
  }
}
