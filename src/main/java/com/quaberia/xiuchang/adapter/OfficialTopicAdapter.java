/*
 * Lists official forum topics with a coloured type label, title, official-author marker, nickname,
 * reply time and reply count. setResult stores the OfficialTopicListResult that getCount and
 * getView read. getView picks the label's background by finding the label text in the
 * official_topic_type string array.
 */
package com.quaberia.xiuchang.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.helper.OfficialUserChecker;
import com.lorrovio.lib.model.BaseListResult;
import com.lorrovio.lib.model.OfficialTopicListResult;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class OfficialTopicAdapter
  extends BaseListAdapter
{
  private Context context;
  private OfficialTopicListResult topicResult;
  
  public OfficialTopicAdapter(ListView listView)
  {
    super(listView);
    // The ListView's context is kept for inflating rows and reading resources.
    this.context = listView.getContext();
  }
  
  @Override
  public final int getCount()
  {
    return this.topicResult == null ? 0 : this.topicResult.getDataList().size();
  }
  
  @Override
  public final BaseListResult getListResult()
  {
    return this.topicResult;
  }
  
  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    if (convertView == null) {
      convertView = View.inflate(this.context, R.layout.official_topic_item, null);
      View newLabelView = convertView.findViewById(R.id.topic_label);
      // The layout's original label background is saved in the view's tag once, when the row is
      // first inflated.
      newLabelView.setTag(newLabelView.getBackground());
    }
    OfficialTopicListResult.Data data = this.topicResult.getDataList().get(position);
    TextView labelView = (TextView)convertView.findViewById(R.id.topic_label);
    String label = data.getLabel();
    String[] topicTypes = this.context.getResources().getStringArray(R.array.official_topic_type);
    // The label's index in the topic type array picks its background
    labelView.setBackgroundDrawable((Drawable)labelView.getTag());
    // Matching starts at 1, so the array's first entry is never compared. If the label equals
    // topicTypes[3], the loop stops there and the action shape is set.
    int index = 1;
    while (index < topicTypes.length)
    {
      if (!topicTypes[index].equals(label))
      {
        index++;
        continue;
      }
      // Indices 2 to 5 have their own shapes. A match at 1 or above 5 gets the feedback shape. A
      // label with no match keeps the layout's own background.
      switch (index)
      {
      case 2: 
        labelView.setBackgroundResource(R.drawable.shape_round_tucao);
        break;
      case 3: 
        labelView.setBackgroundResource(R.drawable.shape_round_action);
        break;
      case 4: 
        labelView.setBackgroundResource(R.drawable.shape_round_product);
        break;
      case 5: 
        labelView.setBackgroundResource(R.drawable.shape_round_star);
        break;
      default: 
        labelView.setBackgroundResource(R.drawable.shape_round_feedback);
        break;
      }
      // Leaves the loop after the first match.
      break;
    }
    labelView.setText(label);
    ((TextView)convertView.findViewById(R.id.topic_title)).setText(data.getTitle());
    boolean isOfficial = OfficialUserChecker.isOfficialUser(data.getOfficialUserIds(), String.valueOf(data.getUserId()));
    // Non-official authors get INVISIBLE, which keeps the marker's space.
    convertView.findViewById(R.id.author_type).setVisibility(isOfficial ? View.VISIBLE : View.INVISIBLE);
    ((TextView)convertView.findViewById(R.id.nickname)).setText(data.getNickName());
    ((TextView)convertView.findViewById(R.id.reply_time)).setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date(data.getReplyTime())));
    ((TextView)convertView.findViewById(R.id.reply_count)).setText(this.context.getString(R.string.topic_reply, data.getReplyCount()));
    return convertView;
  }
  
  public final OfficialTopicListResult getResult()
  {
    return this.topicResult;
  }
  
  public final void setResult(OfficialTopicListResult topicResult)
  {
    this.topicResult = topicResult;
  }
}
