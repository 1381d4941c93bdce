/*
 * Lists the songs a user has requested, each row with song name, requester, request date and time,
 * and status. setResult stores the OrderedSongsResult that getCount and getView read.
 */
package com.quaberia.xiuchang.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.model.OrderedSongsResult;

public final class OrderedSongsAdapter
  extends BaseListAdapter
{
  private Context context;
  /**
   * Null until setResult is called, and getCount reports 0 until then.
   */
  private OrderedSongsResult songsResult;
  
  public OrderedSongsAdapter(Context context, ListView listView)
  {
    super(listView);
    this.context = context;
  }
  
  @Override
  public final int getCount()
  {
    return this.songsResult != null ? this.songsResult.getDataList().size() : 0;
  }
  
  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    if (convertView == null) {
      convertView = View.inflate(this.context, R.layout.layout_user_query_song_list_item, null);
    }
    OrderedSongsResult.Data data = this.songsResult.getDataList().get(position);
    ((TextView)convertView.findViewById(R.id.id_song_name)).setText(data.getSongName());
    String str = data.getNickName();
    ((TextView)convertView.findViewById(R.id.user_name)).setText(str);
    // Date and time are formatted by separate DateUtils calls from the same timestamp, following
    // the device's locale settings.
    str = DateUtils.formatDateTime(this.context, data.getTimeStamp(), DateUtils.FORMAT_SHOW_DATE);
    String str2 = DateUtils.formatDateTime(this.context, data.getTimeStamp(), DateUtils.FORMAT_SHOW_TIME);
    ((TextView)convertView.findViewById(R.id.query_date)).setText(str);
    ((TextView)convertView.findViewById(R.id.query_time)).setText(str2);
    TextView statusView = (TextView)convertView.findViewById(R.id.id_query_song_status);
    // Status 1 shows agreed and status 2 shows refused. Any other value shows the waiting text and
    // icon.
    switch (data.getStatus())
    {
    case 1: 
      statusView.setText(R.string.agree_to_query_song);
      // The icon is set as the text's left drawable at its own size. Text and icon are both set in
      // every branch, so a recycled row never mixes them.
      statusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_query_song_agree, 0, 0, 0);
      break;
    case 2: 
      statusView.setText(R.string.refusal_to_query_song);
      statusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_query_song_refusal, 0, 0, 0);
      break;
    default: 
      statusView.setText(R.string.wait_to_query_song);
      statusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_query_song_wait, 0, 0, 0);
      break;
    }
    return convertView;
  }
  
  public final void setResult(OrderedSongsResult songsResult)
  {
    this.songsResult = songsResult;
  }
}
