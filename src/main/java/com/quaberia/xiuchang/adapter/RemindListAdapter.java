/*
 * Lists reminder entries from a RemindListResult, one per row. getCount is zero until setData is
 * given a result. setData only stores the reference and does not notify the list itself. getView
 * looks up each child view by id on every bind. It shows an unread marker, a title chosen by topic
 * type, the content followed by the has_comments string, and a month-day and 24-hour time stamp.
 */
package com.quaberia.xiuchang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.CacheStore.Protocol;
import com.lorrovio.lib.model.RemindListResult;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class RemindListAdapter extends BaseListAdapter {
    private Context context;
    /**
     * Formats as month-day and hour:minute with no year, in the default locale and time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

    public RemindListAdapter(ListView listView) {
        super(listView);
        this.context = listView.getContext();
    }

    private RemindListResult remindList;

    public void setData(RemindListResult remindList) {
        this.remindList = remindList;
    }

    @Override
    public int getCount() {
        return remindList == null ? 0 : remindList.getDataList().size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = View.inflate(context, R.layout.remind_list_item, null);
        }

        RemindListResult.Data data = remindList.getDataList().get(position);
        ImageView unreadRemindIcon = (ImageView) view.findViewById(R.id.img_unread_remind_icon);
        // Read entries hide the marker with INVISIBLE, which keeps its space so the text stays
        // aligned.
        unreadRemindIcon.setVisibility(data.isAlreadyRead() ? View.INVISIBLE : View.VISIBLE);

        TextView tvRemminTitle = (TextView) view.findViewById(R.id.txt_remind_title);
        // Any topic type other than OFFICIAL_TOPIC falls back to the family title.
        int titleRes = data.getTopicType() == Protocol.TopicType.OFFICIAL_TOPIC ? R.string.official_topic : R.string.family_topic;
        tvRemminTitle.setText(titleRes);

        TextView tvRemminContent = (TextView) view.findViewById(R.id.txt_remind_content);
        tvRemminContent.setText(data.getContent() + context.getString(R.string.has_comments));

        TextView tvRemindTime = (TextView) view.findViewById(R.id.txt_remind_time);
        // The Date constructor treats getTimeStamp as milliseconds since the epoch.
        tvRemindTime.setText(dateFormat.format(new Date(data.getTimeStamp())));

        return view;
    }
}
