/*
 * Lists notices in a ListView, each row with an unread dot, title, content and time. setResult
 * stores a NoticeListResult that getCount, getView and getListResult read.
 */
package com.quaberia.xiuchang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.model.BaseListResult;
import com.lorrovio.lib.model.NoticeListResult;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class NoticeAdapter
  extends BaseListAdapter
{
  private Context context;
  /**
   * One formatter is shared by every row. The pattern prints month, day and time without a year.
   */
  private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
  /**
   * Null until setResult is called, and getCount reports 0 until then, so no rows are built.
   */
  private NoticeListResult noticeResult;
  
  public NoticeAdapter(ListView listView)
  {
    super(listView);
    this.context = listView.getContext();
  }
  
  @Override
  public final int getCount()
  {
    return this.noticeResult == null ? 0 : this.noticeResult.getDataList().size();
  }
  
  @Override
  public final BaseListResult getListResult()
  {
    return this.noticeResult;
  }
  
  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    if (convertView == null) {
      convertView = View.inflate(this.context, R.layout.notice_list_item, null);
    }
    NoticeListResult.Data data = this.noticeResult.getDataList().get(position);
    ImageView unreadIcon = (ImageView)convertView.findViewById(R.id.img_unread_icon);
    // 4 is View.INVISIBLE and 0 is View.VISIBLE, so read notices hide the dot but keep its space.
    // It is set on every bind so a recycled row doesn't keep the previous notice's state.
    unreadIcon.setVisibility(data.isAlreadyRead() ? 4 : 0);
    ((TextView)convertView.findViewById(R.id.txt_notice_title)).setText(data.getTitle());
    ((TextView)convertView.findViewById(R.id.txt_notice_content)).setText(data.getContent());
    ((TextView)convertView.findViewById(R.id.txt_notice_time)).setText(this.dateFormat.format(new Date(data.getTimeStamp())));
    return convertView;
  }
  
  public final void setResult(NoticeListResult noticeResult)
  {
    this.noticeResult = noticeResult;
  }
}
